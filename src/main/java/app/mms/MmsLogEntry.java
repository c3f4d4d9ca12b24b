package app.mms;

/**
 * One McAfee MMS security log record as MmsManager.getLogs returns it: when it happened and its
 * text. PolicyReporter sends these as processed_at / log_message.
 */
public class MmsLogEntry {
    private long timestamp;
    private String message;

    /**
     * Milliseconds since the epoch.
     */
    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
