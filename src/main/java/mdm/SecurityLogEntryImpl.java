/*
 * Holds one log entry's time and description, which are set once in the constructor and exposed
 * only through the SecurityLogEntry getters.
 */
package mdm;

class SecurityLogEntryImpl implements SecurityLogEntry
{
    private long time;
    private String description;

    public SecurityLogEntryImpl(long time, String description) {
        this.time = time;
        this.description = description;
    }

    @Override
    public long getTime() {
        return time;
    }

    @Override
    public String getDescription() {
        return description;
    }
}
