package policy;

/**
 * Scope covering everything
 */
public enum AllScope {
	/**
	 * All.
	 */
	all;
}
