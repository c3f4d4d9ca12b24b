// Stand-in for com.google.firebase.auth.AuthResult from firebase-auth, which no Maven repository
// here serves: the value a sign-in task completes with.
package com.google.firebase.auth;

public interface AuthResult {

    FirebaseUser getUser();
}
