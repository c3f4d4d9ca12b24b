// Stand-in for com.google.android.play.core.integrity.IntegrityTokenRequest from the Play
// Integrity client library, which no Maven repository here serves. Only the members the app calls.
package com.google.android.play.core.integrity;

public class IntegrityTokenRequest {

    private final String nonce;

    private IntegrityTokenRequest(String nonce) {
        this.nonce = nonce;
    }

    public String nonce() {
        return nonce;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private String nonce;

        public Builder setNonce(String nonce) {
            this.nonce = nonce;
            return this;
        }

        public IntegrityTokenRequest build() {
            return new IntegrityTokenRequest(nonce);
        }
    }
}
