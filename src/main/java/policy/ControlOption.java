/*
 * Control option constants whose lowercase names valueOf matches exactly.
 */
package policy;

public enum ControlOption {
    restrict,
    disallow_change,
    turn_off,
    whitelist,
    blacklist
}
