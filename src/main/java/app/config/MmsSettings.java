/*
 * Moves MMS agent settings between JSON, this object and PrefsHelper storage. fromJson builds the
 * uuid, version, vendor key and URI set, which saveSettings writes and clearSettings resets under
 * the same four keys. fromDownloadJson builds a separate object holding only a download URI, which
 * is saved and cleared under its own key. The static load methods read single values back and give
 * "" when nothing is stored.
 */
package app.config;

import android.content.Context;

import java.io.Serializable;

import app.util.PrefsHelper;

import org.json.JSONObject;

public class MmsSettings implements Serializable, Cloneable {
    protected String uuid;
    protected int version;

    private String vendorKey;
    private String uri;
    private String downloadUri;

    public static String loadDownloadUri(Context context) {
        return PrefsHelper.getString(context, "mms_download_uri", "");
    }

    public String getDownloadUri() {
        return this.downloadUri;
    }

    public static String loadUri(Context context) {
        return PrefsHelper.getString(context, "mms_uri", "");
    }

    public String getUri() {
        return this.uri;
    }

    public String getUuid() {
        return this.uuid;
    }

    public String getVendorKey() {
        return this.vendorKey;
    }

    public static String loadVendorKey(Context context) {
        return PrefsHelper.getString(context, "vendor_key", "");
    }

    public int getVersion() {
        return this.version;
    }

    /**
     * Reads only "uri", into downloadUri; on this object uuid, vendorKey and uri stay null and
     * version stays 0.
     */
    public static MmsSettings fromDownloadJson(JSONObject agent) {
        MmsSettings settings = new MmsSettings();
        settings.downloadUri = agent.optString("uri");
        return settings;
    }

    /**
     * Both JSON reads give "" for a missing key, so saveSettings then stores "" rather than null.
     */
    public static MmsSettings fromJson(JSONObject agent, String uuid, int version) {
        MmsSettings settings = new MmsSettings();
        settings.uuid = uuid;
        settings.version = version;
        settings.vendorKey = agent.optString("vendor_key");
        settings.uri = agent.optString("uri");
        return settings;
    }

    /**
     * Writes the blank values "" and 0 over the four keys that saveSettings fills, instead of
     * removing them. mms_download_uri is left for clearDownloadUri.
     */
    public static void clearSettings(Context context) {
        PrefsHelper.putString(context, "mms_uuid", "");
        PrefsHelper.putInt(context, "mms_version", 0);
        PrefsHelper.putString(context, "vendor_key", "");
        PrefsHelper.putString(context, "mms_uri", "");
    }

    public static void clearDownloadUri(Context context) {
        PrefsHelper.putString(context, "mms_download_uri", "");
    }

    /**
     * Stores the given text directly, while saveDownloadUri stores this object's downloadUri; both
     * write the key that loadDownloadUri reads.
     */
    public static void storeDownloadUri(Context context, String uri) {
        PrefsHelper.putString(context, "mms_download_uri", uri);
    }

    /**
     * Copies the four fields that saveSettings writes; downloadUri is not copied and is null in
     * the clone.
     */
    @Override
    public MmsSettings clone() {
        MmsSettings settings = new MmsSettings();
        settings.uuid = this.uuid;
        settings.version = this.version;
        settings.vendorKey = this.vendorKey;
        settings.uri = this.uri;
        return settings;
    }

    public void saveSettings(Context context) {
        PrefsHelper.putString(context, "mms_uuid", getUuid());
        PrefsHelper.putInt(context, "mms_version", getVersion());
        PrefsHelper.putString(context, "vendor_key", getVendorKey());
        PrefsHelper.putString(context, "mms_uri", getUri());
    }

    public void saveDownloadUri(Context context) {
        PrefsHelper.putString(context, "mms_download_uri", getDownloadUri());
    }
}
