/*
 * Runs a managed policy profile item as a fixed sequence that subclasses fill in. exec parses the
 * item's parameter as JSON. When the policy is enabled, it checks the control type, stores or
 * clears the monitoring URI, then calls executeEnabled. When the policy is disabled, it calls
 * executeDisabled and then clears the URI. The item is marked succeeded only when these steps
 * finish, and any exception fails it with the exception's message.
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

abstract public class AbstractManagedPolicy extends AbstractProfileCommand {

    @Override
    public void exec(ProfileContentItem pci) {
        try {
            JSONObject policyData = new JSONObject(pci.getParam());
            if (PolicyJsonParser.isEnabled(policyData)) {
                String controlType = PolicyJsonParser.getControlType(policyData);
                if(TextUtils.isEmpty(controlType) || !checkControlType(controlType)){
                    ProfileStatusUpdater.failWithMessage(pci, "invalid parameters");
                    return;
                }

                // The URI is stored before executeEnabled runs. If that call returns false, the
                // URI stays stored unless the subclass's reset() clears it.
                if(PolicyJsonParser.isMonitoring(policyData)){
                    String uri = PolicyJsonParser.getUri(policyData);
                    saveUri(uri);
                } else {
                    resetUri();
                }

                boolean success = executeEnabled(pci, controlType, policyData);

                // No status is written on this path, so an executeEnabled that returns false has
                // to report the failure itself.
                if(!success){
                    reset();
                    return;
                }
            } else {
                executeDisabled(pci, policyData);
                resetUri();
            }
            ProfileStatusUpdater.markSucceeded(pci);
        }catch (Exception e){
            ProfileStatusUpdater.failWithMessage(pci, e.getMessage());
        }
    }

    public AbstractManagedPolicy(Context context){
        super(context);
    }

    public abstract boolean checkControlType(String controlType);
    public abstract void executeDisabled(ProfileContentItem profileContentItem, JSONObject policyData);
    public abstract boolean executeEnabled(ProfileContentItem profileContentItem, String controlType, JSONObject policyData) throws JSONException;

    public abstract void saveUri(String uri);
    public abstract void resetUri();
}
