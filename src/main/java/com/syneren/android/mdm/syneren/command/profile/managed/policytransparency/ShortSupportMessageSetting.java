package com.syneren.android.mdm.syneren.command.profile.managed.policytransparency;

import android.content.Context;

import policy.CustomizedMessage;
import policy.ShortSupportMessage;

import com.syneren.android.mdm.R;
import com.syneren.android.mdm.syneren.addplug.ProfileContentItem;
import com.syneren.android.mdm.syneren.command.profile.managed.common.AbstractManagedSetting;

import app.util.DevicePolicyUtil;

import org.json.JSONObject;

/**
 * Managed setting for the short support message that the system shows where a policy blocks a
 * setting. The short-message twin of LongSupportMessageSetting: DevicePolicyManager's short
 * support message and its stored copy in policy.ShortSupportMessage.
 */
public class ShortSupportMessageSetting extends AbstractManagedSetting {

    public ShortSupportMessageSetting(Context context) {
        super(context);
    }

    /**
     * The enabled flag is stored first, then the message goes both to the device policy and to the
     * stored copy. When disabled, the bundled default text replaces any custom one. Always reports
     * success.
     */
    @Override
    public boolean execute(ProfileContentItem profileContentItem, JSONObject jsonObject, boolean enabled) {
        ShortSupportMessage.setSupportMessageEnabled(context, enabled);

        if (enabled) {
            String supportMessage = CustomizedMessage.getCustomizedMessage(jsonObject);
            DevicePolicyUtil.setShortSupportMessage2(context, supportMessage);
            ShortSupportMessage.setShortSupportMessage(context, supportMessage);
        } else {
            String supportMessage = context.getString(R.string.short_support_message);
            DevicePolicyUtil.setShortSupportMessage2(context, supportMessage);
            ShortSupportMessage.setShortSupportMessage(context, supportMessage);
        }
        return true;
    }

    @Override
    public void reset() {
        ShortSupportMessage.setSupportMessageEnabled(context, false);
        String supportMessage = context.getString(R.string.short_support_message);
        DevicePolicyUtil.setShortSupportMessage2(context, supportMessage);
        ShortSupportMessage.setShortSupportMessage(context, supportMessage);
    }

    /**
     * Restores the default text only when the policy is off, so an active custom message is never
     * overwritten (used after a locale change or an app update, when the default text may differ).
     */
    public void resetSupportMessage() {
        boolean enabled = ShortSupportMessage.getSupportMessageEnabled(context, false);
        if (enabled) {
            return;
        }

        String supportMessage = context.getString(R.string.short_support_message);
        DevicePolicyUtil.setShortSupportMessage2(context, supportMessage);
        ShortSupportMessage.setShortSupportMessage(context, supportMessage);
    }

    @Override
    public void resetUri() {

    }

    @Override
    public void saveUri(String uri) {

    }
}
