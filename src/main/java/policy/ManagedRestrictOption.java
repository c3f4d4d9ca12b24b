package policy;

/**
 * Restrict option
 */
public enum ManagedRestrictOption {
	/**
	 * Restrict option.
	 */
	restrict;
}
