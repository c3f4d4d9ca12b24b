// Stand-in for com.google.android.play.core.integrity.IntegrityTokenResponse from the Play
// Integrity client library, which no Maven repository here serves. Only the member the app calls.
package com.google.android.play.core.integrity;

public class IntegrityTokenResponse {

    private final String token;

    IntegrityTokenResponse(String token) {
        this.token = token;
    }

    public String token() {
        return token;
    }
}
