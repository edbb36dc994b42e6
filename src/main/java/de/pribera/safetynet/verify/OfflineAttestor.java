/*
 * Checks a SafetyNet JWS on the device and turns it into an AttestationResult. verify decodes the
 * JWS payload into an AttestationStatement and compares it field by field with local facts: the
 * expected nonce, the request time, this app's package name and the SHA-256 of the package's first
 * signing certificate. The signature is checked separately, by parsing the whole JWS and passing
 * its signing certificate with the attestation hostname to the shared CertificateStore. Each check
 * sets its own flag, so callers decide which flags must hold.
 */
package de.pribera.safetynet.verify;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.json.webtoken.JsonWebSignature;
import com.google.api.client.util.Base64;

import de.pribera.safetynet.attest.domain.AttestationResult;
import de.pribera.safetynet.attest.domain.AttestationStatement;
import de.pribera.safetynet.attest.domain.JWSNotParseableException;
import de.pribera.safetynet.attest.domain.JWSNotValidException;
import de.pribera.safetynet.verify.cert.CertificateStore;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import javax.net.ssl.SSLException;

import timber.log.Timber;

public class OfflineAttestor {

        /**
         * Shared static JSON factory and certificate store, used by every verify call.
         */
        private static final JsonFactory jsonFactory = new JacksonFactory();
        private static final CertificateStore certificateStore = new CertificateStore();

        public static AttestationResult verify(final Context context, final long requestTimestamp, final String nonce, final String jwsResult)
                throws JWSNotValidException, JWSNotParseableException {

            // Throws on a null, malformed or unparseable JWS; the null check below covers only a
            // parser that returns null.
            final AttestationStatement jsonStatement = parseStatement(jwsResult);
            if (jsonStatement == null) {
                return null;
            }
            // Positive when the attestation was issued after the request. For example, a request
            // at 1000 ms and a statement at 9500 ms give 8500, which is within the 10000 ms limit
            // applied below.
            final long timestampDelta = jsonStatement.getTimestampMs() - requestTimestamp;

            byte[] apkDigestCertSHA256 = getApkCertificateDigest(context, jsonStatement.getApkPackageName());
            // Matches only when the statement lists at least one digest and the first one equals
            // the locally computed digest; a null local digest never equals it.
            final boolean certMatch = jsonStatement.getApkCertificateDigestSha256() != null && jsonStatement.getApkCertificateDigestSha256().length > 0 && Arrays.equals(apkDigestCertSHA256,
                    jsonStatement.getApkCertificateDigestSha256()[0]);

            final AttestationResult result = new AttestationResult();
            result.setCtsProfileMatch(jsonStatement.isCtsProfileMatch());
            result.setBasicIntegrity(jsonStatement.hasBasicIntegrity());
            result.setNonceMatch(nonce.equals(nonceToString(jsonStatement.getNonce())));
            // Although this flag is named hostnameMatch, it is set from the full signature check,
            // which also passes the certificate to the store for attest.android.com.
            result.setHostnameMatch(isSignatureValid(jwsResult));
            result.setPackageNameMatch(context.getPackageName().equals(jsonStatement.getApkPackageName()));
            // A delta of exactly 10000 ms still counts as a match; 10001 ms does not.
            result.setDurationMatch(timestampDelta <= 10000L);
            result.setApkSigningCertificateSHA256Match(certMatch);
            result.setAdvice(jsonStatement.getAdvice());
            result.setHostname("attest.android.com");
            result.setMaxDurationInMs(10000L);
            result.setAttestationStatementString(jsonStatement.getAsString());
            result.setEvaluationType(jsonStatement.getEvaluationType());

            return result;
        }

        /**
         * Copies the nonce bytes and decodes them with the platform default charset, the same
         * charset the requester used to encode the nonce. A missing nonce returns null, which
         * never equals the expected nonce.
         */
        private static String nonceToString(byte[] nonce) {
            String nonceString = null;
            if (nonce != null) {
                byte[] bytes = new byte[nonce.length];
                for (int i = 0; i < bytes.length; i++) {
                    bytes[i] = nonce[i];
                }
                nonceString = new String(bytes);
            }
            return nonceString;
        }

        @SuppressLint("PackageManagerGetSignatures")
        private static byte[] getApkCertificateDigest(final Context context, final String packageName) {

            byte[] digestValue = null;

            final PackageManager pm = context.getPackageManager();
            try {
                final PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
                final Signature[] signatures = packageInfo.signatures;

                if (signatures.length > 0) {
                    final MessageDigest md = MessageDigest.getInstance("SHA-256");
                    md.update(signatures[0].toByteArray());
                    digestValue = md.digest();
                }
            } catch (final PackageManager.NameNotFoundException e) {
                Timber.d("Package info could not be extracted");
            } catch (NoSuchAlgorithmException e) {
                Timber.d("MessageDigest could not be initialized");
            }

            return digestValue;
        }

        /**
         * Splits the compact JWS on dots and decodes only the middle payload from Base64 into
         * JSON, without checking the signature. A null string or a part count other than 3 throws
         * JWSNotValidException; any decoding or JSON error throws JWSNotParseableException.
         */
        private static AttestationStatement parseStatement(final String jwsStr)
                throws JWSNotValidException, JWSNotParseableException {

            if (jwsStr == null) {
                Timber.e("Failure: JWS is null");
                throw new JWSNotValidException();
            }

            final String[] jwsParts = jwsStr.split("[.]");
            if (jwsParts.length != 3) {
                Timber.e("Failure: Illegal JWS signature format. " +
                        "The JWS consists of %d parts instead of 3.", jwsParts.length);
                throw new JWSNotValidException();
            }

            try {

                return jsonFactory.fromInputStream(new ByteArrayInputStream(Base64.decodeBase64(jwsParts[1])), AttestationStatement.class);
            } catch (final Exception exception) {
                Timber.e(exception, "Failure: Failed to parse the data portion of the JWS as valid JSON.");
                throw new JWSNotParseableException();
            }
        }

        /**
         * Verifies the signature of the JWS and, if a signing certificate is
         * returned, hands it to the certificate store together with the
         * attestation hostname.
         */
        private static boolean isSignatureValid(final String jwsStr) {
            try {

                JsonWebSignature jws = JsonWebSignature.parser(JacksonFactory.getDefaultInstance())
                            .setPayloadClass(AttestationStatement.class).parse(jwsStr);
                // Returns the signing certificate when the signature checks out, otherwise null.
                final X509Certificate signCert = jws.verifySignature();

                if (signCert != null) {
                    // The method returns true whenever this call completes without throwing, since
                    // its return value is not read.
                    certificateStore.verify("attest.android.com", signCert);
                    return true;
                } else {
                    Timber.d("Signature verification failed.");
                }

            } catch (final SSLException e) {
                Timber.d("Error while reading certificate");
            } catch (final IOException e) {
                Timber.d("Failure: " + jwsStr + " is not valid JWS format.");
            } catch (final GeneralSecurityException e) {
                Timber.d("Error during cryptographic verification of the JWS signature.");
            }

            // Every failure path logged above ends here as false instead of propagating an
            // exception.
            return false;
        }
    }
