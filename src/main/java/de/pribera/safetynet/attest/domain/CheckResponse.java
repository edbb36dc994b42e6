/*
 * Read-only holder for a nonce and a list of check strings; with no setters, both private fields
 * stay null unless set reflectively.
 */
package de.pribera.safetynet.attest.domain;

import java.util.LinkedList;

public class CheckResponse {
    private String nonce;
    private LinkedList<String> androidChecks;

    public LinkedList<String> getAndroidChecks() {
        return androidChecks;
    }
    public String getNonce() {
        return nonce;
    }
}
