package com.syneren.android.mdm;

import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: builds the profile JSON that the server sends with an install command and runs the
 * install and remove commands through the Pipeline.
 */
final class Profiles {

    private Profiles() {
    }

    /** {profile_uuid, profile_name, profile_version, profile_contents:[{type, params}...]}. */
    static String profile(String uuid, int version, Object... typeAndParams) throws Exception {
        JSONArray contents = new JSONArray();
        for (int i = 0; i < typeAndParams.length; i += 2) {
            contents.put(new JSONObject().put("type", typeAndParams[i]).put("params", typeAndParams[i + 1]));
        }
        return new JSONObject()
                .put("profile_uuid", uuid)
                .put("profile_name", "Profile " + uuid)
                .put("profile_version", version)
                .put("profile_contents", contents)
                .put("manage_kind", "normal")
                .put("device_kind", "normal")
                .toString();
    }

    /** A managed item's params: enabled, with this control type. */
    static JSONObject policy(String controlType) throws Exception {
        return new JSONObject().put("enabled", true).put("control_type", controlType);
    }

    /** Installs through the request type InstallProfile with this Command (the profile kind). */
    static JSONObject install(Pipeline pipeline, String command, String profileJson) throws Exception {
        String id = pipeline.server().queueCommand("InstallProfile", command, profileJson);
        pipeline.push();
        return pipeline.awaitResult(id);
    }

    static JSONObject remove(Pipeline pipeline, String uuid, int version) throws Exception {
        return pipeline.runCommand("RemoveProfile",
                new JSONObject().put("profile_uuid", uuid).put("profile_version", version).toString());
    }

    /** The UPDATE_INFO broadcasts the app sent that carry this extra. */
    static int updateBroadcasts(String extra) {
        List<Intent> intents = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        int n = 0;
        for (Intent intent : intents) {
            if ("com.syneren.android.mdm.UPDATE_INFO".equals(intent.getAction()) && intent.hasExtra(extra)) {
                n++;
            }
        }
        return n;
    }
}
