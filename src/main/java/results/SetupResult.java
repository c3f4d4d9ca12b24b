package results;

import android.content.Context;

/**
 * Outcome of one registration step, as a setup task hands it to its SetupCallback: whether the step
 * succeeded and the message to show for it.
 */
public abstract class SetupResult {
    private final boolean success;
    private final String message;

    protected SetupResult(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    /**
     * The message the task was given, usually the server's or the local error text.
     */
    public String getMessage(Context context) {
        return message;
    }
}
