/*
 * Mutable holder pairing an attest string with a device id; the no-argument constructor leaves
 * both null until their setters are called.
 */
package de.pribera.safetynet.attest.domain;

public class SafetyNetResponse {
    private String attest;
    private String deviceId;

    public SafetyNetResponse() {

    }

    public String getAttest() {
        return attest;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setAttest(String attest) {
        this.attest = attest;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
