package policy;

/**
 * Restriction level
 */
public enum RestrictLevelSet {
	/**
	 * Restrict.
	 */
	restrict;
}
