// Stand-in for com.google.firebase.auth.FirebaseUser from firebase-auth, which no Maven repository
// here serves. The app only tests whether there is one; FirebaseAuth makes it at sign-in.
package com.google.firebase.auth;

public class FirebaseUser {

    FirebaseUser() {
    }
}
