package policy;

/**
 * Profile Target
 */
public enum ProfileTarget {
	/**
	 * To/ From personal profile
	 */
	to_personal,
	/**
	 * To/ From work profile
	 */
	to_work;
}
