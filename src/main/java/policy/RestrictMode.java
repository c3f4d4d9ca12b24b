package policy;

/**
 * Restrict Mode
 */
public enum RestrictMode {
	/**
	 * Restrict.
	 */
	restrict;
}
