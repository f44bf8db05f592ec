// Stand-in for Google Play services (auth.api.Auth): Google sign-in with one local account. The
// sign-in screen's answer signs it in: any Intent handed to getSignInResultFromIntent (a cancelled
// screen answers null). signOut forgets it.
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class Auth {

    public static final Api GOOGLE_SIGN_IN_API = new Api();

    /**
     * Whether the local account is signed in; kept for the whole process.
     */
    private static boolean conectada = false;

    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi() {
        @Override
        public OptionalPendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client) {
            return new OptionalPendingResult<>(resultado(conectada));
        }

        @Override
        public Intent getSignInIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
        }

        @Override
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            if (data != null)
                conectada = true;
            return resultado(data != null);
        }

        @Override
        public PendingResult<Status> signOut(GoogleApiClient client) {
            conectada = false;
            return new PendingResult<>(new Status(0));
        }
    };

    /**
     * Failure is code 4, sign-in required.
     */
    private static GoogleSignInResult resultado(boolean sucesso) {
        return new GoogleSignInResult(new Status(sucesso ? 0 : 4));
    }

    private Auth() {
    }
}
