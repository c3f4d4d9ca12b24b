package attestation;

import android.content.Context;

import com.google.android.play.core.integrity.IntegrityManagerFactory;
import com.google.android.play.core.integrity.IntegrityTokenRequest;

import app.util.Logger;

/**
 * Obtains a device integrity token for the server's nonce (sent as result_jwe) from Google Play's
 * integrity service on the device, through the Play Integrity client's IntegrityManager.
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
        // The listeners run on the main thread, as the client library delivers them.
        IntegrityManagerFactory.create(context)
                .requestIntegrityToken(IntegrityTokenRequest.builder().setNonce(nonce).build())
                .addOnSuccessListener(response -> callback.onSuccess(response.token()))
                .addOnFailureListener(e -> {
                    Logger.error(e.getMessage());
                    callback.onError(e);
                });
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
