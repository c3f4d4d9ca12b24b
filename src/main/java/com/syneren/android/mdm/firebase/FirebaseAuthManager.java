/*
 * Signs in to Firebase Authentication with a custom token and reports the outcome to one static
 * listener. login stores the listener, then loginWithToken answers at once with true when a user
 * is already signed in, or with false for a null or empty token. Otherwise it answers later with
 * whether the sign-in task succeeded. The listener is shared static state, so a later login call
 * replaces the listener that an earlier pending sign-in will report to.
 */
package com.syneren.android.mdm.firebase;

import android.text.TextUtils;

import com.google.firebase.auth.FirebaseAuth;

import app.util.Logger;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public abstract class FirebaseAuthManager {
    static FirebaseAuth auth = FirebaseAuth.getInstance();
    static LoginListener listener;

    public static void loginWithToken(String token) {
        // An existing signed-in user counts as success without checking that the token belongs to
        // that user.
        if (isSignedIn()) {
            if (listener != null) {
                listener.onLoginResult(true);
            }
            return;
        }
        if (TextUtils.isEmpty(token)) {
            if (listener != null) {
                listener.onLoginResult(false);
            }
            return;
        }
        auth.signInWithCustomToken(token).addOnCompleteListener(new OnCompleteListener() {
            @Override
            public void onComplete(Task task) {
                if (task.isSuccessful()) {
                    Logger.debug("Firebase Authentication: Login successful.");
                } else {
                    Logger.warn("Firebase Authentication: Login failure: " + task.getException());
                }
                if (listener != null) {
                    listener.onLoginResult(task.isSuccessful());
                }
            }
        });
    }

    /**
     * The listener is stored before signing in so that the immediate answers also reach it.
     */
    public static void login(String token, LoginListener loginListener) {
        listener = loginListener;
        loginWithToken(token);
    }

    private static boolean isSignedIn() {
        return auth.getCurrentUser() != null;
    }

    public interface LoginListener {
        void onLoginResult(boolean success);
    }
}
