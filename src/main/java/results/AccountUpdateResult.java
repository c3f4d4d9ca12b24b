package results;

/**
 * Result of the device register request (AccountUpdateTask).
 */
public class AccountUpdateResult extends SetupResult {
    public AccountUpdateResult(boolean success, String message) {
        super(success, message);
    }
}
