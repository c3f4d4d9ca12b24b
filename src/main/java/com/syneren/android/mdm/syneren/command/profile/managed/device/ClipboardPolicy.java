/*
 * Keeps one stored clipboard flag: enabling sets it, and disabling or reset clear it, with no
 * control type or device restriction involved. The static clearClipboard replaces the primary clip
 * with empty plain text only while the flag is set.
 */
package com.syneren.android.mdm.syneren.command.profile.managed.device;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import policy.MicrophoneRestriction;
import policy.ClipboardPolicy2;

import com.syneren.android.mdm.syneren.addplug.ProfileContentItem;
import com.syneren.android.mdm.syneren.command.profile.managed.common.AbstractManagedPolicy;

import app.util.Logger;

import org.json.JSONObject;

public class ClipboardPolicy extends AbstractManagedPolicy {

    public ClipboardPolicy(Context context) {
        super(context);
    }

    @Override
    public boolean checkControlType(String controlType) {
        if (controlType.equals(MicrophoneRestriction.restrict.name())) {
            return true;
        }
        return false;
    }

    @Override
    public boolean executeEnabled(ProfileContentItem item, String controlType, JSONObject parameterJson) {

        // The control type and parameters are not stored; only the flag changes.
        ClipboardPolicy2.setClipboardEnabled(context, true);

        return true;
    }

    @Override
    public void executeDisabled(ProfileContentItem item, JSONObject parameterJson) {

        ClipboardPolicy2.setClipboardEnabled(context, false);
    }

    public static void clearClipboard(Context context) {
        try {
            // An unset flag reads as false, so nothing is cleared until a profile enables it.
            boolean isClipboardEnabled = ClipboardPolicy2.getClipboardEnabled(context, false);
            if (isClipboardEnabled) {
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                // An empty label and empty text overwrite whatever was last copied.
                ClipData clip = ClipData.newPlainText("", "");
                clipboard.setPrimaryClip(clip);
            }
        } catch (Exception e) {
            // Any failure is logged and swallowed, so callers get no signal that the clipboard was
            // not cleared.
            Logger.errorWithTag("ClipboardPolicy", "Clear Clipboard Error", e);
        }
    }

    @Override
    public void reset() {

        ClipboardPolicy2.setClipboardEnabled(context, false);
    }

    @Override
    public void saveUri(String uri) {}

    @Override
    public void resetUri() {}
}
