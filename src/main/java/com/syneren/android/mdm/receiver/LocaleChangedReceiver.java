/*
 * Every broadcast resets the short and then the long support message through new
 * ShortSupportMessageSetting and LongSupportMessageSetting objects. MyPackageUpdateReceiver runs
 * the same two resets as a version migration.
 */
package com.syneren.android.mdm.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syneren.android.mdm.syneren.command.profile.managed.policytransparency.LongSupportMessageSetting;
import com.syneren.android.mdm.syneren.command.profile.managed.policytransparency.ShortSupportMessageSetting;

public class LocaleChangedReceiver extends BroadcastReceiver {
    private void resetSupportMessages(Context context) {
        new ShortSupportMessageSetting(context).resetSupportMessage();
        new LongSupportMessageSetting(context).resetSupportMessage();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        resetSupportMessages(context);
    }
}
