/*
 * Single constant restrict; name() returns the lowercase text restrict.
 */
package policy;

public enum MicrophoneRestriction {
    restrict;
}
