/*
 * Turns a work-profile screen capture restriction on or off. It records the enabled flag and
 * control type in WorkScreenCapture, then pushes the restriction through a
 * ConfigRestrictionManager that binds to a service. executeEnabled returns false only when that
 * binding fails. executeDisabled delegates to reset, which clears both stored values, lifts the
 * restriction and only logs a binding failure. The saveUri and resetUri hooks do nothing here.
 */
package com.syneren.android.mdm.syneren.command.profile.managed.work;

import android.content.Context;

import policy.ClipboardRestriction;
import policy.WorkScreenCapture;

import com.syneren.android.mdm.syneren.addplug.ProfileContentItem;
import com.syneren.android.mdm.syneren.command.profile.managed.common.AbstractManagedPolicy;
import com.syneren.android.mdm.control.BindServiceException;

import app.policy.ConfigRestrictionManager;

import app.util.Logger;

import org.json.JSONObject;

public class WorkScreenCapturePolicy extends AbstractManagedPolicy {
    /**
     * Created once in the constructor from its context; every enable and reset goes through this
     * one client.
     */
    private ConfigRestrictionManager screenCaptureClient;

    @Override
    public void saveUri(String uri) {

    }

    @Override
    public void resetUri() {

    }

    public WorkScreenCapturePolicy(Context context) {
        super(context);
        this.screenCaptureClient = new ConfigRestrictionManager(context);
    }

    @Override
    public boolean executeEnabled(ProfileContentItem profileContentItem, String type, JSONObject jsonObject) {
        // The flag and type are written before the service call, so they stay set even when the
        // binding fails and false is returned.
        WorkScreenCapture.setEnabled(context, true);
        WorkScreenCapture.setControlType(context, type);
        try {
            screenCaptureClient.setConfigRestriction(true);
        } catch (BindServiceException e) {
            Logger.error(e.getMessage());
            return false;
        }
        return true;
    }

    @Override
    public void reset() {
        WorkScreenCapture.setEnabled(context, false);
        // An empty string records that no control type is active.
        WorkScreenCapture.setControlType(context, "");
        try {
            screenCaptureClient.setConfigRestriction(false);
        } catch (BindServiceException e) {
            // reset returns nothing, so a binding failure is only logged, and the stored state has
            // already been cleared.
            Logger.error(e.getMessage());
        }
    }

    @Override
    public boolean checkControlType(String type) {
        return type.equals(ClipboardRestriction.restrict.name());
    }

    @Override
    public void executeDisabled(ProfileContentItem profileContentItem, JSONObject jsonObject) {
        reset();
    }
}
