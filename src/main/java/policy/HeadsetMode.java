/*
 * Single constant headset; valueOf accepts only that exact lowercase string.
 */
package policy;

public enum HeadsetMode {
    headset;
}
