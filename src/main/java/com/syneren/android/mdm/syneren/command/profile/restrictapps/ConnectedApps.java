/*
 * Sets which packages may connect across profiles, taken from the "allow_list" array in a profile
 * item's JSON param. The names are passed as a set to DeviceOwnerUtil.setCrossProfilePackages2;
 * reset passes an empty set.
 */
package com.syneren.android.mdm.syneren.command.profile.restrictapps;

import android.content.Context;
import android.text.TextUtils;

import com.syneren.android.mdm.syneren.addplug.ProfileContentItem;
import com.syneren.android.mdm.syneren.command.profile.AbstractProfileCommand;
import com.syneren.android.mdm.syneren.command.profile.ProfileStatusUpdater;

import java.util.HashSet;
import java.util.Set;

import app.util.DeviceOwnerUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConnectedApps extends AbstractProfileCommand {

    public ConnectedApps(Context context) {
        super(context);
    }

    @Override
    public void exec(ProfileContentItem item) {
        String param = item.getParam();
        // A HashSet, so duplicate package names in the array collapse to one entry.
        Set<String> allowList = new HashSet<String>();

        // With an empty or null param, nothing is applied and the item's status is left unchanged.
        if (!TextUtils.isEmpty(param)) {
            JSONObject json;
            try {
                json = new JSONObject(param);
            } catch (JSONException e) {
                ProfileStatusUpdater.failWithMessage(item, "json parse error");
                return;
            }

            // A missing or non-array allow_list leaves the set empty, and that empty set is still
            // applied.
            JSONArray jsonArray = json.optJSONArray("allow_list");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    allowList.add(jsonArray.optString(i));
                }
            }
            DeviceOwnerUtil.setCrossProfilePackages2(context, allowList);
            ProfileStatusUpdater.markSucceeded(item);
        }
    }

    @Override
    public void reset() {
        DeviceOwnerUtil.setCrossProfilePackages2(context, new HashSet<String>());
    }
}
