package policy;

/**
 * Level of restriction
 */
public enum ManagedRestrictLevel {
	/**
	 * Restrict.
	 */
	restrict;
}
