/*
 * Single constant restrict; its lowercase name is what name() and toString() give.
 */
package policy;

public enum ScreenCaptureRestriction {
    restrict;
}
