/*
 * One constant, restrict; name() and valueOf use this lowercase form.
 */
package policy;

public enum CameraRestriction {
    restrict;
}
