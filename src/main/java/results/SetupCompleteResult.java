package results;

/**
 * Result of the final registered request (SetupCompleteTask).
 */
public class SetupCompleteResult extends SetupResult {
    public SetupCompleteResult(boolean success, String message) {
        super(success, message);
    }
}
