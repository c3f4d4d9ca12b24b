package policy;

/**
 * List Type
 */
public enum ListType {
	/**
	 * Whitelist
	 */
	whitelist,
	/**
	 * Blacklist
	 */
	blacklist;
}
