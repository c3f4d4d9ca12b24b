package policy;

/**
 * Restriction flag
 */
public enum RestrictFlagSet {
	/**
	 * Restrict.
	 */
	restrict;
}
