/*
 * Mutable, serializable record of one attestation check's outcome: the statement text, the advice
 * and evaluation type, the checked hostname and time limit, and one pass or fail flag per check.
 * Every field is set through its own setter, with no validation or links between fields, so the
 * object only holds what a caller decides. The boolean flags start as false, so a check whose
 * setter is never called reads as not matched, and maxDurationInMs reads 0 until it is set.
 * checkDate is the only field filled at construction and has no setter.
 */
package de.pribera.safetynet.attest.domain;

import java.io.Serializable;
import java.util.Date;

public class AttestationResult implements Serializable {

    private String advice;
    private boolean apkSHA256Match;
    private boolean apkSigningCertificateSHA256Match;
    private String attestationStatementString;
    /**
     * Set when the object is constructed and never replaced, so it records creation time;
     * getCheckDate returns this same mutable Date, and changes made to it by callers alter this
     * record.
     */
    private Date checkDate = new Date();
    private boolean basicIntegrity;
    private boolean ctsProfileMatch;
    private boolean durationMatch;
    private String evaluationType;
    private String hostname;
    private boolean hostnameMatch;
    /**
     * Paired with durationMatch; both are set independently and nothing here checks that they
     * agree.
     */
    private long maxDurationInMs;
    private boolean nonceMatch;
    private boolean packageNameMatch;

    public String getAdvice() {
        return advice;
    }

    public String getAttestationStatementString() {
        return attestationStatementString;
    }

    public Date getCheckDate() {
        return checkDate;
    }

    public String getEvaluationType() {
        return evaluationType;
    }

    public String getHostname() {
        return hostname;
    }

    public long getMaxDurationInMs() {
        return maxDurationInMs;
    }

    public boolean isApkSHA256Match() {
        return apkSHA256Match;
    }

    public boolean isApkSigningCertificateSHA256Match() {
        return apkSigningCertificateSHA256Match;
    }

    public boolean isBasicIntegrity() {
        return basicIntegrity;
    }

    public boolean isCtsProfileMatch() {
        return ctsProfileMatch;
    }

    public boolean isDurationMatch() {
        return durationMatch;
    }

    public boolean isHostnameMatch() {
        return hostnameMatch;
    }

    public boolean isNonceMatch() {
        return nonceMatch;
    }

    public boolean isPackageNameMatch() {
        return packageNameMatch;
    }

    public void setAdvice(String advice) {
        this.advice = advice;
    }

    public void setApkSHA256Match(boolean apkSHA256Match) {
        this.apkSHA256Match = apkSHA256Match;
    }

    public void setApkSigningCertificateSHA256Match(boolean apkSigningCertificateSHA256Match) {
        this.apkSigningCertificateSHA256Match = apkSigningCertificateSHA256Match;
    }

    public void setAttestationStatementString(String attestationStatementString) {
        this.attestationStatementString = attestationStatementString;
    }

    public void setBasicIntegrity(boolean basicIntegrity) {
        this.basicIntegrity = basicIntegrity;
    }

    public void setCtsProfileMatch(boolean ctsProfileMatch) {
        this.ctsProfileMatch = ctsProfileMatch;
    }

    public void setDurationMatch(boolean durationMatch) {
        this.durationMatch = durationMatch;
    }

    public void setEvaluationType(String evaluationType) {
        this.evaluationType = evaluationType;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public void setHostnameMatch(boolean hostnameMatch) {
        this.hostnameMatch = hostnameMatch;
    }

    public void setMaxDurationInMs(long maxDurationInMs) {
        this.maxDurationInMs = maxDurationInMs;
    }

    public void setNonceMatch(boolean nonceMatch) {
        this.nonceMatch = nonceMatch;
    }

    public void setPackageNameMatch(boolean packageNameMatch) {
        this.packageNameMatch = packageNameMatch;
    }
}
