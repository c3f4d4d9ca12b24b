// Stand-in for com.google.firebase.auth.FirebaseAuth from firebase-auth, which no Maven repository
// here serves. Only the members the app calls are here. Sign-in services are not rebuilt: a custom
// token cannot be checked against a Firebase project, so signing in does the client's local part
// only. An empty token is refused as the library refuses it; any other token starts the session
// that getCurrentUser reports, and the task completes with it.
package com.google.firebase.auth;

import android.text.TextUtils;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {

    private static FirebaseAuth instance;

    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    /** The signed-in user, or null before any sign-in. */
    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInWithCustomToken(String token) {
        if (TextUtils.isEmpty(token)) {
            throw new IllegalArgumentException("Given String is empty or null");
        }
        final FirebaseUser user = new FirebaseUser();
        synchronized (this) {
            currentUser = user;
        }
        return Tasks.forResult(new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return user;
            }
        });
    }
}
