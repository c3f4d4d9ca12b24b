package app.core;

/**
 * Whether a setup step or account belongs to the device (device owner) or to the work profile;
 * sent to the server by name as management_type.
 */
public enum ManagementMode {
    managedDevice,
    managedProfile
}
