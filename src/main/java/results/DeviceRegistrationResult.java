package results;

/**
 * Result of the ae_devices request (RegisterDeviceTask). The setup token it returned has already
 * been stored by the task through ProvisioningManager, so it is not kept here.
 */
public class DeviceRegistrationResult extends SetupResult {
    public DeviceRegistrationResult(String setupToken, boolean success, String message) {
        super(success, message);
    }
}
