/*
 * Single-constant enum; restrict.name() gives the string "restrict".
 */
package policy;

public enum DeviceRestriction {
	restrict
}
