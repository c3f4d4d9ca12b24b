package results;

/**
 * Result of the device attestation (AttestationTask). isSuccess says whether the request went
 * through; isResult is the server's verdict (result_attestation).
 */
public class AttestationResult extends SetupResult {
    private final boolean result;

    public AttestationResult(boolean success, String message, boolean result) {
        super(success, message);
        this.result = result;
    }

    public boolean isResult() {
        return result;
    }
}
