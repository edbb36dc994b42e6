/*
 * Checked exception carrying neither message nor cause, which callers must catch or declare.
 */
package de.pribera.safetynet.attest.domain;

public class JWSNotValidException extends Exception {
    public JWSNotValidException() {
        super();
    }
}
