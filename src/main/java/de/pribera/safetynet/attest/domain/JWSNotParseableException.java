/*
 * Checked exception with no message or cause, so callers must catch or declare it.
 */
package de.pribera.safetynet.attest.domain;

public class JWSNotParseableException extends Exception {
    public JWSNotParseableException() {
        super();
    }
}
