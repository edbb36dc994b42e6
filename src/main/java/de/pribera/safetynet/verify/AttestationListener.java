/*
 * Callbacks reporting an attestation request's start, signed result with nonce, or failure.
 */
package de.pribera.safetynet.verify;

public interface AttestationListener {
		void onStart();
		void onSuccess(String jwsResult, String nonce , Boolean isBackendValid);
		void onFailure(Throwable throwable);
	}
