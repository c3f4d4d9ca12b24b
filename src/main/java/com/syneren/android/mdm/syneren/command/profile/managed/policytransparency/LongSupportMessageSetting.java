/*
 * Applies a managed setting that controls the long support message. execute stores the enabled
 * flag first, then pushes either the profile's customized message or the app's default string
 * resource to the device policy layer through DevicePolicyUtil and to LongSupportMessagePolicy
 * storage. reset disables the setting and restores the default text the same way.
 * resetSupportMessage restores the default only when the stored flag is off, so it relies on the
 * flag written earlier. The URI hooks do nothing here.
 */
package com.syneren.android.mdm.syneren.command.profile.managed.policytransparency;

import android.content.Context;

import policy.CustomizedMessage;
import policy.LongSupportMessagePolicy;

import com.syneren.android.mdm.R;
import com.syneren.android.mdm.syneren.addplug.ProfileContentItem;
import com.syneren.android.mdm.syneren.command.profile.managed.common.AbstractManagedSetting;

import app.util.DevicePolicyUtil;

import org.json.JSONObject;

/*
 * Changes long support message.
 */

public class LongSupportMessageSetting extends AbstractManagedSetting {

    public LongSupportMessageSetting(Context context) {
        super(context);
    }

    /**
     * Always returns true. The message is written twice, once to the platform through
     * DevicePolicyUtil and once to local policy storage, so both hold the same text.
     */
    @Override
    public boolean execute(ProfileContentItem profileContentItem, JSONObject jsonObject, boolean enabled) {
        LongSupportMessagePolicy.setLongSupportEnabled(context, enabled);

        if (enabled) {
            String supportMessage = CustomizedMessage.getCustomizedMessage(jsonObject);
            DevicePolicyUtil.setLongSupportMessage2(context, supportMessage);
            LongSupportMessagePolicy.setLongSupportMessage(context, supportMessage);
        } else {
            String supportMessage = context.getString(R.string.long_support_message);
            DevicePolicyUtil.setLongSupportMessage2(context, supportMessage);
            LongSupportMessagePolicy.setLongSupportMessage(context, supportMessage);
        }
        return true;
    }

    @Override
    public void reset() {
        LongSupportMessagePolicy.setLongSupportEnabled(context, false);
        String supportMessage = context.getString(R.string.long_support_message);
        DevicePolicyUtil.setLongSupportMessage2(context, supportMessage);
        LongSupportMessagePolicy.setLongSupportMessage(context, supportMessage);
    }

    public void resetSupportMessage() {
        // The stored flag defaults to false when absent, so a setting that was never executed is
        // treated as disabled and gets the default text.
        boolean enabled = LongSupportMessagePolicy.getLongSupportEnabled(context, false);
        if (enabled) {
            return;
        }

        String supportMessage = context.getString(R.string.long_support_message);
        DevicePolicyUtil.setLongSupportMessage2(context, supportMessage);
        LongSupportMessagePolicy.setLongSupportMessage(context, supportMessage);
    }

    @Override
    public void resetUri() {

    }

    @Override
    public void saveUri(String uri) {

    }
}
