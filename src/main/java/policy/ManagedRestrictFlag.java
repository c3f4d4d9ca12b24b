package policy;

/**
 * Restrict flag
 */
public enum ManagedRestrictFlag {
	/**
	 * Restrict.
	 */
	restrict;
}
