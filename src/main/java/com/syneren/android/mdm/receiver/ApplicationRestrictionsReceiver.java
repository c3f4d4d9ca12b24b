/*
 * Copies the factory reset protection settings from this app's managed restrictions into
 * restrictions for the Google Play services package. It then broadcasts FRP_CONFIG_CHANGED to that
 * package. Any exception is caught and logged.
 */
package com.syneren.android.mdm.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.RestrictionsManager;
import android.os.Bundle;

import app.util.DeviceOwnerUtil;
import app.util.Logger;

public class ApplicationRestrictionsReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            RestrictionsManager rm = (RestrictionsManager) context
                    .getSystemService(Context.RESTRICTIONS_SERVICE);
            Bundle bundle = rm.getApplicationRestrictions();
            if (bundle != null) {
                Bundle frpConfig = bundle.getBundle("factory_reset_protection_config");
                // getBundle returns null when the config entry is absent; the call on it then
                // throws into the catch below, and nothing is applied or broadcast.
                boolean disabled = frpConfig.getBoolean("disabled_factory_reset_protection", false);
                Bundle reaction = new Bundle();
                // The admin account ID is written only while protection stays enabled, and it
                // defaults to an empty string.
                if (!disabled) {
                    reaction.putString("factoryResetProtectionAdmin",
                            frpConfig.getString("factory_reset_protection_account_id", ""));
                }
                // The disable flag is always written. For example, disabled true yields a bundle
                // holding only disableFactoryResetProtectionAdmin=true.
                reaction.putBoolean("disableFactoryResetProtectionAdmin", disabled);
                DeviceOwnerUtil.setApplicationRestrictions2(context, "com.google.android.gms", reaction);

                Intent gmsIntent = new Intent("com.google.android.gms.auth.FRP_CONFIG_CHANGED");
                gmsIntent.setPackage("com.google.android.gms");
                context.sendBroadcast(gmsIntent);
            }
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }
}
