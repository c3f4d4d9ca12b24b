package policy;

/**
 * Wipe Action
 */
public enum WipeAction {
	/**
	 * Wipe Entire Device
	 */
	device_wipe,
	/**
	 * Lock Entire Device
	 */
	device_lock,
	/**
	 * Wipe Work Profile/Container
	 */
	work_wipe;
}
