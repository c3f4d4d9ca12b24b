/*
 * Read-only view of one security log entry: its time and description.
 */
package mdm;

public interface SecurityLogEntry
{
	public long getTime();

	public String getDescription();
}
