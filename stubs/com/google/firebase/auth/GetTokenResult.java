// Stand-in for com.google.firebase.auth.GetTokenResult from firebase-auth, which no Maven
// repository here serves. Its one caller reads the token.
package com.google.firebase.auth;

public class GetTokenResult {

    private final String token;

    public GetTokenResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
