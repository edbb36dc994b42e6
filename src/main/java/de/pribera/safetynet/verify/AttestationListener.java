package de.pribera.safetynet.verify;

public interface AttestationListener {
		void onStart();
		void onSuccess(String attestationStatement, String nonce , Boolean reuseVerify);
		void onFailure(Throwable errorMessage);
	}
