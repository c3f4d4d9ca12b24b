package policy;

/**
 * Restriction scope
 */
public enum RestrictScope {
	/**
	 * Restrict.
	 */
	restrict;
}
