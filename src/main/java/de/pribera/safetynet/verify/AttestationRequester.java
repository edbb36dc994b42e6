/*
 * Starts a SafetyNet attestation for a caller-supplied nonce and API key and reports the outcome
 * through an AttestationListener. The call is asynchronous: onStart fires at once, and later the
 * task listeners forward either the JWS result with the original nonce or the exception.
 */
package de.pribera.safetynet.verify;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.nio.charset.Charset;

public class AttestationRequester {

    public static void requestAttestation(final Context context, final String nonce, final String apiKey, final AttestationListener listener) {


        // When Play Services is unavailable, nothing happens and the listener is never called, not
        // even onStart.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
            listener.onStart();
            byte[] nonceBytes = nonce.getBytes(Charset.defaultCharset());
            SafetyNet.getClient(context).attest(nonceBytes, apiKey).addOnSuccessListener(new OnSuccessListener<SafetyNetApi.AttestationResponse>() {
                @Override
                public void onSuccess(SafetyNetApi.AttestationResponse result) {
                    // The backend-validity flag is passed as null because no server check happens
                    // here.
                    listener.onSuccess(result.getJwsResult(), nonce, null);
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    listener.onFailure(e);
                }
            });
        }
    }
}
