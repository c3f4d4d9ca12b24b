package attestation;

import android.content.Context;

import app.util.Logger;

/**
 * Obtains a device integrity token for the server's nonce (sent as result_jwe). The token comes
 * from Google Play's integrity service on the device; no client library for it is part of this
 * build, so every request reports an error and the server receives no token.
 */
public class AttestationHelper {

    /**
     * Receives the token, or the reason there is none.
     */
    public interface AttestationCallback {
        void onSuccess(String token);

        void onError(Exception e);
    }

    private final Context context;

    public AttestationHelper(Context context) {
        this.context = context;
    }

    public void requestAttestation(String nonce, AttestationCallback callback) {
        Exception error = new UnsupportedOperationException(
                "No integrity provider is available to attest the device.");
        Logger.error(error.getMessage());
        callback.onError(error);
    }

    /**
     * Attests the device on the agent's own account (the device-attestation policy), without a
     * server nonce; the outcome is only logged, as there is no token to send.
     */
    public void runAttestation(boolean force) {
        Logger.debug("runAttestation force=" + force);
        requestAttestation(null, new AttestationCallback() {
            @Override
            public void onSuccess(String token) {
                Logger.debug("attestation token received");
            }

            @Override
            public void onError(Exception e) {
                Logger.error("attestation failed: " + e.getMessage());
            }
        });
    }
}
