package setup;

import results.AccountResult;
import results.AccountUpdateResult;
import results.AttestationResult;
import results.AuthTokenResult;
import results.DeviceRegistrationResult;
import results.InitialSettingsResult;
import results.SetupCompleteResult;

/**
 * Listener of the registration steps. Each setup task reports its result here, and the push
 * registration reports through ForwardingCallback; RegisterScenario implements it and runs the
 * next step.
 */
public interface SetupCallback {

    void onInitialSettingProfileComplete(InitialSettingsResult result);

    void onDeviceAttestationComplete(AttestationResult result);

    void onRegisterComplete(AccountUpdateResult result);

    void onCreateAuthTokenComplete(AuthTokenResult result);

    void onAddAndroidForWorkComplete(AccountResult result);

    void onAndroidEnterpriseDevicesComplete(DeviceRegistrationResult result);

    void onRegisteredComplete(SetupCompleteResult result);

    /**
     * The final step has waited long for the server to confirm the device.
     */
    void onTaskEvent();

    void onPushRegistered(String type, String id);

    void onPushRegistFailure(String error);
}
