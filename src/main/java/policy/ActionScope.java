package policy;

/**
 * Action Scope
 */
public enum ActionScope {
	/**
	 * All.
	 */
	all;
}
