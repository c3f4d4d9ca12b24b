package app.core;

/**
 * How the device is enrolled; sent to the server by name as manage_kind.
 */
public enum EnrollmentType {
    byod,
    cope,
    comp,
    dedicated,
    device_owner
}
