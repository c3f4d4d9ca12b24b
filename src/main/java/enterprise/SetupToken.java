package enterprise;

import android.content.Context;

import com.syneren.android.mdm.syneren.ApiResponse;

import app.core.EnrollmentType;
import app.core.ManagementMode;
import app.util.DeviceRegistrar;
import app.util.Logger;

/**
 * Auth token for the managed Google Play account of the COMP work profile, asked from the server
 * the way RegisterScenario's CreateManagedProfileToken step does (managed profile, scope comp).
 * Used by SynerenWorkSetupService, on its worker thread.
 */
public class SetupToken {

    /**
     * Blocks while DeviceRegistrar retries; returns the "authentication_token" of the reply, or ""
     * when the server gave none.
     */
    public String getSetupToken(Context context) {
        ApiResponse response = new DeviceRegistrar(context)
                .obtainAuthToken(ManagementMode.managedProfile, EnrollmentType.comp);
        String token = response.getJson().optString("authentication_token", "");
        Logger.debug("SetupToken", "token = " + (token.isEmpty() ? "" : "***"));
        return token;
    }
}
