package policy;

/**
 * Restrict type
 */
public enum ManagedRestrictType {
	/**
	 * Restrict.
	 */
	restrict;
}
