package policy;

/**
 * Action on violation
 */
public enum ViolationAction {
	/**
	 * Block the screen.
	 */
	block_screen,
	/**
	 * Hide applications.
	 */
	hide_applications,
	/**
	 * Do nothing.
	 */
	do_nothing;
}
