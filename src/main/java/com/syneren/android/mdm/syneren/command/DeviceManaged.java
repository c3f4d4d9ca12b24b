/*
 * Confirms that provisioning in a given management mode has finished by comparing a setup token
 * sent with the command against the one ProvisioningManager holds. The management_type parameter
 * picks whether the device-setup or the profile-setup token is compared, and which completion flag
 * is set. A matching token marks that mode complete; a missing or different token fails the
 * command.
 */
package com.syneren.android.mdm.syneren.command;

import android.content.Context;
import android.text.TextUtils;

import com.syneren.android.mdm.syneren.addplug.ICommand;
import com.syneren.android.mdm.syneren.addplug.Query;
import com.syneren.android.mdm.syneren.addplug.Result;

import app.analytics.ProvisioningManager;
import app.core.ManagementMode;

import app.util.BundleJson;
import app.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceManaged extends BaseCommand {

    public DeviceManaged(Context context) {
        super(context);
    }

    @Override
    public void execute(Query query, ICommand.CallBackListener listener) {
        // Both expected tokens are read before the params are parsed, so the comparison uses what
        // ProvisioningManager holds at call time.
        String managedDeviceToken = ProvisioningManager.getDeviceSetupToken();
        String managedProfileToken = ProvisioningManager.getProfileSetupToken();
        String token = "";
        String managementType = "";
        if (!TextUtils.isEmpty(query.getParams())) {
            try {
                JSONObject params = new JSONObject(query.getParams());
                managementType = BundleJson.getStringOrDefault(params, "management_type");
                token = BundleJson.getStringOrDefault(params, "ae_device_setup_token");
            } catch (JSONException e) {
                listener.onResult(Result.Builder.makeFailedResult(query, "json parse error"));
                return;
            }
        }
        Logger.debug("DeviceManaged", "managementType = " + managementType);
        // An empty or unrecognised management type matches neither branch and falls through to
        // success without setting any flag.
        if (managementType.equals(ManagementMode.managedDevice.name())) {
            // An empty token always fails, even when the stored token is also empty, so an unset
            // stored token can never be matched.
            if (TextUtils.isEmpty(token) || !token.equals(managedDeviceToken)) {
                listener.onResult(Result.Builder.makeFailedResult(query, "managed device setup token unmatch."));
                return;
            } else {
                ProvisioningManager.setDeviceComplete(true);
            }
        } else if (managementType.equals(ManagementMode.managedProfile.name())) {
            // The profile branch reads the same ae_device_setup_token parameter but compares it
            // with the profile token.
            if (TextUtils.isEmpty(token) || !token.equals(managedProfileToken)) {
                listener.onResult(Result.Builder.makeFailedResult(query, "managed profile setup token unmatch."));
                return;
            } else {
                ProvisioningManager.setProfileComplete(true);
            }
        }

        listener.onResult(Result.Builder.makeSuccessResult(query, ""));
    }
}
