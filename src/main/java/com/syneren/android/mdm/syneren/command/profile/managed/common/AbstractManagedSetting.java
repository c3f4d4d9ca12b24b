/*
 * Runs a managed setting profile item. The item's JSON parameter and enabled flag go to the
 * subclass's single execute method. Only if execute returns true is the monitoring URI stored or
 * cleared and the item marked succeeded. Any exception fails the item with the exception's
 * message.
 */
package com.syneren.android.mdm.syneren.command.profile.managed.common;

import android.content.Context;
import android.text.TextUtils;

import policy.PolicyJsonParser;

import com.syneren.android.mdm.syneren.addplug.ProfileContentItem;
import com.syneren.android.mdm.syneren.command.profile.AbstractProfileCommand;
import com.syneren.android.mdm.syneren.command.profile.ProfileStatusUpdater;

import org.json.JSONException;
import org.json.JSONObject;

abstract public class AbstractManagedSetting extends AbstractProfileCommand {

    @Override
    public void exec(ProfileContentItem pci) {
        try {
            JSONObject param = new JSONObject(pci.getParam());
            boolean enabled = PolicyJsonParser.isEnabled(param);

            boolean success = execute(pci, param, enabled);

            // A false result leaves both the stored URI and the item status untouched, so execute
            // must report its own failure.
            if(!success){
                return;
            }

            if(enabled){
                boolean isMonitored = PolicyJsonParser.isMonitoring(param);
                String uri = PolicyJsonParser.getUri(param);
                // A URI is kept when monitoring is on or the URI is non-empty, so an unmonitored
                // setting that still carries a URI saves it.
                if(isMonitored || !TextUtils.isEmpty(uri)){
                    saveUri(uri);
                } else {
                    resetUri();
                }
            } else {
                resetUri();
            }

            ProfileStatusUpdater.markSucceeded(pci);

        }catch (Exception e){
            ProfileStatusUpdater.failWithMessage(pci, e.getMessage());
        }
    }

    public AbstractManagedSetting(Context context){
        super(context);
    }

    public abstract boolean execute(ProfileContentItem profileContentItem, JSONObject param, boolean enabled) throws JSONException;

    public abstract void saveUri(String uri);
    public abstract void resetUri();
}
