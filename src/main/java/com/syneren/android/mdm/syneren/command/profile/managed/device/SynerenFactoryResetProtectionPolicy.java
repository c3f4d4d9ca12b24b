/*
 * Sets factory reset protection accounts. When the device supports it, executeEnabled reads
 * account IDs from the parameters, builds an enabled FactoryResetProtectionPolicy, applies it
 * through DevicePolicyUtil and stores the flag and raw account array. reset applies null and
 * clears the stored values.
 */
package com.syneren.android.mdm.syneren.command.profile.managed.device;

import android.app.admin.FactoryResetProtectionPolicy;
import android.content.Context;

import policy.FactoryResetProtectionPolicy2;
import policy.RestrictMode2;
import policy.AccountJsonReader;

import com.syneren.android.mdm.syneren.addplug.ProfileContentItem;
import com.syneren.android.mdm.syneren.command.profile.managed.common.AbstractManagedPolicy;

import java.util.ArrayList;
import java.util.List;

import app.util.DeviceCapabilities;
import app.util.DevicePolicyUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SynerenFactoryResetProtectionPolicy extends AbstractManagedPolicy {
    public SynerenFactoryResetProtectionPolicy(Context context) {
        super(context);
    }

    @Override
    public boolean checkControlType(String controlType) {
        if (controlType.equals(RestrictMode2.restrict.name())) {
            return true;
        }
        return false;
    }

    @Override
    public boolean executeEnabled(ProfileContentItem item, String controlType, JSONObject parameterJson)
            throws JSONException {

        // Without platform support the item succeeds and nothing is applied or stored.
        if (!DeviceCapabilities.isFactoryResetProtectionSupported()) {
            return true;
        }

        JSONArray arr = AccountJsonReader.getProtectedAccounts(parameterJson);
        List<String> accountList = new ArrayList<>();

        // IDs are collected in array order; a non-object element makes getJSONObject throw before
        // any policy is applied.
        for (int i = 0; i < arr.length(); i++) {
            JSONObject obj = arr.getJSONObject(i);

            String acount = AccountJsonReader.getAccountId(obj);
            accountList.add(acount);
        }

        FactoryResetProtectionPolicy frpPolicy = makePolicy(accountList, true);

        DevicePolicyUtil.setFactoryResetProtection(context, frpPolicy);
        FactoryResetProtectionPolicy2.setFactoryResetProtectionEnabled(context, true);
        // The whole parameter array is stored as JSON text, not only the extracted IDs.
        FactoryResetProtectionPolicy2.setFactoryResetProtectionAccounts(context, arr.toString());

        return true;
    }

    @Override
    public void executeDisabled(ProfileContentItem item, JSONObject parameterJson) {

        reset();
    }

    /**
     * A null list becomes an empty one, so the builder always gets a list.
     */
    private FactoryResetProtectionPolicy makePolicy(List<String> accountList, boolean isEnabled) {
        if(accountList == null) {
            accountList = new ArrayList<>();
        }

        FactoryResetProtectionPolicy frpPolicy = new FactoryResetProtectionPolicy.Builder()
                .setFactoryResetProtectionAccounts(accountList)
                .setFactoryResetProtectionEnabled(isEnabled)
                .build();
        return frpPolicy;
    }


    @Override
    public void reset() {
        // Without platform support reset leaves the stored flag and accounts untouched.
        if (!DeviceCapabilities.isFactoryResetProtectionSupported()) {
            return;
        }
        // Passing null to the helper removes the applied policy; the stored flag and accounts are
        // then cleared.
        DevicePolicyUtil.setFactoryResetProtection(context, null);
        FactoryResetProtectionPolicy2.setFactoryResetProtectionEnabled(context, false);
        FactoryResetProtectionPolicy2.setFactoryResetProtectionAccounts(context, "");
    }


    @Override
    public void saveUri(String uri) {}

    @Override
    public void resetUri() {}
}
