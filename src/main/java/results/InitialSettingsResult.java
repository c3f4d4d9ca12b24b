package results;

import device.policy.DeviceProfile;

/**
 * Result of the initial setting profile request (InitialSettingsTask). A rejected request means
 * the server asked for a Syneren account; it carries no message of its own.
 */
public class InitialSettingsResult extends SetupResult {
    private final boolean rejected;
    private final DeviceProfile profile;

    public InitialSettingsResult(boolean success, boolean rejected, String message, DeviceProfile profile) {
        super(success, message);
        this.rejected = rejected;
        this.profile = profile;
    }

    public boolean isRejected() {
        return rejected;
    }

    public DeviceProfile getProfile() {
        return profile;
    }
}
