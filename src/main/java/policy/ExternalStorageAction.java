/*
 * Control types for external storage; PolicyDispatcher treats restrict and block_screen as active.
 */
package policy;

public enum ExternalStorageAction {
	restrict,
	block_screen,
	do_nothing

}
