package results;

/**
 * Result of adding the managed Google Play account (AddAndroidForWorkTask).
 */
public class AccountResult extends SetupResult {
    public AccountResult(boolean success, String message) {
        super(success, message);
    }
}
