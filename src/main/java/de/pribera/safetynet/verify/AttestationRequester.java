package de.pribera.safetynet.verify;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.common.e_2;

import java.nio.charset.Charset;

public class AttestationRequester {

    public static void requestAttestation(final Context context, final String nonce, final String apiKey, final AttestationListener listener) {


        // 0 signals that Play services are available
        if (e_2.m().g(context) == 0) {
            listener.onStart();
            byte[] nonceBytes = nonce.getBytes(Charset.defaultCharset());
            c.a.b.b.c.c_2.a(context).p(nonceBytes, apiKey).f(new com.google.android.gms.tasks.e_2<c.a.b.b.c.d_2.a>() {
                @Override
                public void b(c.a.b.b.c.d_2.a result) {
                    listener.onSuccess(result.c(), nonce, null);
                }
            }).d(new com.google.android.gms.tasks.d_2() {
                @Override
                public void d(@NonNull Exception e) {
                    listener.onFailure(e);
                }
            });
        }
    }
}
