/*
 * Builds and sends the device's enrollment, registration, command-result, push and attestation
 * reports to the management server as JSON over HTTPS. Each public send or report method puts
 * API/app version, domain and usually the syneren_key preference into a header map, and the report
 * fields into a body map. It then hands both maps to postJson, or to putJson for sendAttestation.
 * Those two methods add the header map as request properties, write the body as a JSON object, and
 * wrap the status code and response text in an ApiResponse. Shared state is only the Context, read
 * for preferences, version names and system services.
 */
package com.syneren.android.mdm.syneren;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import com.syneren.android.mdm.syneren.addplug.Result;

import app.prefs.SharedPreferences2;

import app.core.ApiUrls;
import app.core.EnrollmentType;
import app.core.ManagementMode;
import app.core.OperationResult;

import app.util.AppUtil;
import app.util.DateTimes;
import app.util.DeviceOwnerUtil;
import app.util.DeviceUtils;
import app.util.Logger;
import app.util.PhoneInfo;
import app.util.UserNoteManager;

import kiosk.KioskController;

import com.syneren.android.mdm.control.ControlServiceClient;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.SimpleTimeZone;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

/**
 * Holds no connection or cache between calls, so each method builds its request from current
 * preference values and device state when it is called.
 */
public class SynerenApiClient {
    /**
     * Used to read stored preferences, the app version name and the telephony and Wi-Fi system
     * services, so it must stay usable for the life of the client.
     */
    private Context context;
    public SynerenApiClient(Context context) {
        this.context=context;
    }
    /**
     * Body for a failed command report. The common identity fields match buildSuccessParams,
     * Status is the string "false", Value is left empty and the message goes in Error. For
     * example, id "c1" with error "denied" gives CommandId=c1, Status=false, Error=denied.
     */
    private HashMap<String, Object> buildFailureParams(String id, String error) {
        HashMap<String, Object> params = new HashMap<>();
        String osVer = Build.VERSION.RELEASE;
        String appVer = AppUtil.getVersionName(context);
        params.put("ApiVersion", "2.4.0");
        params.put("RequestType", "CallHistories");
        params.put("Domain", SharedPreferences2.getPreference(context, "domain", ""));
        params.put("Passcode", SharedPreferences2.getPreference(context, "passcode", ""));
        params.put("OsVersion", osVer);
        params.put("AppVersion", appVer);
        params.put("SynerenKey", SharedPreferences2.getPreference(context, "syneren_key", ""));
        params.put("CommandId", id);
        params.put("Status", String.valueOf(false));
        params.put("StatusChange", String.valueOf(false));
        params.put("Value", "");
        params.put("Error", error);
        return params;
    }
    /**
     * Same common fields as buildFailureParams, but Status is "true", the given value goes in
     * Value and no Error key is put at all.
     */
    private HashMap<String, Object> buildSuccessParams(String id, String value) {
        HashMap<String, Object> params = new HashMap<>();
        String osVer = Build.VERSION.RELEASE;
        String appVer = AppUtil.getVersionName(context);
        params.put("ApiVersion", "2.4.0");
        params.put("RequestType", "CallHistories");
        params.put("Domain", SharedPreferences2.getPreference(context, "domain", ""));
        params.put("Passcode", SharedPreferences2.getPreference(context, "passcode", ""));
        params.put("OsVersion", osVer);
        params.put("AppVersion", appVer);
        params.put("SynerenKey", SharedPreferences2.getPreference(context, "syneren_key", ""));
        params.put("CommandId", id);
        params.put("Status", String.valueOf(true));
        params.put("StatusChange", String.valueOf(false));
        params.put("Value", value);
        return params;
    }

    /**
     * Joins the entries as key=value pairs with a trailing comma each, appends Extra=extra, and
     * Base64-encodes the Shift_JIS bytes. HashMap iteration order decides the pair order, and a
     * null value is written as an empty string. For example, {A=1} with extra "x" becomes
     * "A=1,Extra=x" before encoding. Android's Base64.DEFAULT wraps long output with line breaks.
     */
    private static String encodeParams(HashMap<String, String> params, String extra) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            Object value = entry.getValue() != null ? entry.getValue() : "";
            sb.append(entry.getKey())
                    .append("=")
                    .append(value.toString())
                    .append(",");
        }
        sb.append("Extra").append("=").append(extra);
        byte[] bytes = null;
        // If the runtime has no Shift_JIS charset, bytes stays null and the plain unencoded string
        // is returned instead.
        try {
            bytes = sb.toString().getBytes("SJIS");
        } catch (UnsupportedEncodingException e) {
        }
        if (bytes != null) {
            return Base64.encodeToString(bytes, Base64.DEFAULT);
        }
        return sb.toString();
    }
    /**
     * The enums are turned into names with name() before postJson runs, so a null mode, kind or
     * result throws a NullPointerException in the caller instead of returning an ApiResponse.
     */
    public ApiResponse reportAccountAdded(String googleAccount, ManagementMode requestedMode, EnrollmentType resultKind,
                                          String gsfId, OperationResult result, String errorMessage) {
        ManagementMode value = requestedMode;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("API_VER", "2.4.0");
        String appVer = AppUtil.getVersionName(context);
        params.put("APP_VER", appVer);
        params.put("DOMAIN", (String) SharedPreferences2.getPreference(context, "domain", ""));
        params.put("SYNEREN_KEY", (String) SharedPreferences2.getPreference(context, "syneren_key", ""));
        HashMap<String, String> post_data = new HashMap<String, String>();
        post_data.put("google_account", googleAccount);
        post_data.put("management_type", value.name());
        post_data.put("gsf_android_id", gsfId);
        post_data.put("add_account_result", result.name());
        post_data.put("manage_kind", resultKind.name());
        return postJson(ApiUrls.getAeDevicesUrl(context), params, post_data);
    }

    /**
     * Registers the device serial number.
     */
    public ApiResponse reportSerialNumber()
    {
        HashMap<String, String> post_data = new HashMap<String, String>();
        post_data.put("serial_number", DeviceUtils.getSerialNumber(context));
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("API_VER", "2.4.0");
        String appVer = AppUtil.getVersionName(context);
        params.put("APP_VER", appVer);
        params.put("DOMAIN", (String) SharedPreferences2.getPreference(context, "domain", ""));
        params.put("SYNEREN_KEY", (String) SharedPreferences2.getPreference(context, "syneren_key", ""));
        // Posts to the same integrities base URL that sendAttestation extends with "/version" for
        // its PUT.
        return postJson(ApiUrls.getIntegritiesUrl(context), params, post_data);
    }
    /**
     * Posts the auth-token request. reauthSeconds goes into the body as a JSON number, and
     * sendAuthToken passes 0 for it.
     */
    public ApiResponse sendAuthTokenWithWaiting(String sessionId, ManagementMode mode, EnrollmentType manageKind, int reauthSeconds) {
        Logger.debug("SYNEREN MDM", "executeAuthToken");

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("API_VER", "2.4.0");
        String appVer = AppUtil.getVersionName(context);
        params.put("APP_VER", appVer);
        params.put("DOMAIN", (String) SharedPreferences2.getPreference(context, "domain", ""));
        params.put("SYNEREN_KEY", (String) SharedPreferences2.getPreference(context, "syneren_key", ""));

        HashMap<String, Object> post_data = new HashMap<String, Object>();

        // google_account is a fixed literal here, not the provisioning account that other reports
        // read from DeviceOwnerUtil.
        post_data.put("google_account", "afw#syneren");
        post_data.put("management_type", mode.name());
        post_data.put("manage_kind", manageKind.name());
        // session_id is left out of the body entirely when the id is null or empty, rather than
        // sent as an empty string.
        if (!TextUtils.isEmpty(sessionId)) {
            post_data.put("session_id", sessionId);
        }
        post_data.put("reauth_waiting", reauthSeconds);
        return postJson(ApiUrls.getAuthTokenUrl(context), params, post_data);
    }
    /**
     * Only API_VER is sent as a header. Domain, passcode and key travel in the body built by
     * buildSuccessParams or buildFailureParams, and on failure the uri argument becomes the Error
     * text.
     */
    public ApiResponse sendCommandStatus(boolean successful, String commandId, String uri) {
        HashMap<String, String> params = new HashMap<>();
        String apiVer = "2.4.0";
        params.put("API_VER", apiVer);

        HashMap<String, Object> post_data = successful ? buildSuccessParams(commandId, uri) : buildFailureParams(commandId, uri);
        return postJson(ApiUrls.getCallLogsUrl(context), params, post_data);
    }

    /**
     * Sends headers only. postJson writes no body when the map is empty, so the request goes out
     * with a zero-length JSON body.
     */
    public ApiResponse sendCheckIn() {
        final HashMap<String, String> params = new HashMap<>();
        final String apiVer = "2.4.0";
        params.put("API_VER", apiVer);

        String appVer = AppUtil.getVersionName(context);
        params.put("APP_VER", appVer);

        params.put("DOMAIN", (String) SharedPreferences2.getPreference(context, "domain", ""));
        params.put("SYNEREN_KEY", (String) SharedPreferences2.getPreference(context, "syneren_key", ""));

        HashMap<String, String> post_data = new HashMap<>();
        return postJson(ApiUrls.getFirebaseTokenUrl(context), params, post_data);
    }
    /**
     * Runs one blocking HTTPS POST on the calling thread and never throws for network or server
     * errors. A status below 300 puts the joined body in result. Any other status puts the
     * error-stream text in error. A connect or read timeout reported as SocketTimeoutException
     * becomes 408. Any other failure before a status is read leaves the status at -1.
     */
    public ApiResponse postJson(String request_uri,
                                HashMap<String, String> params,
                                HashMap<String, ?> post_data) {
        Logger.debug("uri        : " + request_uri);
        // Only the keys are logged; the values carry passcodes and keys
        if (params != null) Logger.debug("post-header: " + params.keySet().toString());
        if (post_data != null)
            Logger.debug("post-data  : " + post_data.keySet().toString());
        // -1 stays the status code when the request fails before getResponseCode returns, which
        // callers can tell apart from any HTTP status.
        int statusCode = -1;
        String result = "";
        String error="";
        StringBuilder sb = new StringBuilder();
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(request_uri);
            // The cast to HttpsURLConnection fails for a plain http URL. That ClassCastException
            // lands in the generic catch below and the call returns status -1.
            urlConnection = (HttpsURLConnection) url.openConnection();
            // Timeouts are 10 seconds to connect and 30 seconds for each read; either one raises
            // SocketTimeoutException.
            urlConnection.setConnectTimeout(10000);
            urlConnection.setReadTimeout(30000);
            urlConnection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            urlConnection.setRequestMethod("POST");
            // The body is written through getOutputStream below; a JVM connection needs this set
            // before connect() to send it.
            urlConnection.setDoOutput(true);

            // Headers must be added before connect(), since request properties cannot be changed
            // once the connection is open. A null params map sends only Content-Type.
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    urlConnection.addRequestProperty(entry.getKey(),
                            entry.getValue());
                }
            }

            urlConnection.connect();

            // Try-with-resources closes the stream so the JSON body is complete before the
            // response is requested. A write failure is only logged, and the code still goes on to
            // read the status.
            try (OutputStream os = urlConnection.getOutputStream();
                 PrintStream ps = new PrintStream(os)) {
                // Nested maps and other values in post_data are wrapped by JSONObject. For
                // example, the info map from sendUpdatedInfo becomes a nested JSON object.
                if (post_data != null && post_data.size() > 0) {
                    final JSONObject jobj = new JSONObject(post_data);
                    ps.print(jobj.toString());
                }
            } catch (Exception e) {
                Logger.errorWithCause("receiver ex", e);
            }

            // Reading the status sends the request if it is not yet complete, so a server that
            // does not answer within the read timeout surfaces here as SocketTimeoutException.
            statusCode = urlConnection.getResponseCode();
            // Falls back to UTF-8 when the server sends no Content-Encoding header.
            String enc = urlConnection.getContentEncoding();
            if (TextUtils.isEmpty(enc)) enc = "UTF-8";
            // 1xx and 2xx count as success, and 3xx and above are read from the error stream. For
            // example, 201 fills result while 404 fills error.
            boolean isOk = (statusCode < 300);

            // getErrorStream can return null when the server sent no body. The reader constructor
            // then throws, the inner catch logs it, and error stays empty while the status code is
            // kept.
            try (InputStream is = isOk
                    ? urlConnection.getInputStream()
                    : urlConnection.getErrorStream();
                 InputStreamReader isr = new InputStreamReader(is, enc);
                 BufferedReader reader = new BufferedReader(isr)) {
                String line;
                // readLine drops line terminators, so a multi-line body comes back joined into one
                // line with no newline characters.
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                if (isOk) {
                    result = sb.toString();
                } else {
                    error = sb.toString();
                }
            } catch (Exception e) {
                Logger.errorWithCause("receiver ex", e);
            }

        } catch(SocketTimeoutException e){
            // Only timeouts raised outside the inner read block reach here, because the inner
            // catch already handles those thrown while reading the body.
            Logger.errorWithCause("timeout ex", e);
            statusCode = HttpURLConnection.HTTP_CLIENT_TIMEOUT;
        } catch (Exception e) {
            Logger.errorWithCause("receiver ex", e);
        } finally {
            // Runs on every path, including timeouts and failures, so the connection is released
            // even when no status was read.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        // The ApiResponse carries the status code, the success body and the error body. At most
        // one of the two bodies is non-empty.
        return new ApiResponse(statusCode, result, error);
    }
    /**
     * Same flow as postJson, but with the PUT method. Timeouts have no separate catch here, so a
     * timeout before the status is read returns -1 rather than 408.
     */
    public ApiResponse putJson(String request_uri,
                               HashMap<String, String> params,
                               HashMap<String, ?> post_data) {
        Logger.debug("uri        : " + request_uri);
        // Only the keys are logged; the values carry passcodes and keys
        if (params != null) Logger.debug("post-header: " + params.keySet().toString());
        if (post_data != null)
            Logger.debug("post-data  : " + post_data.keySet().toString());
        int statusCode = -1;
        String result = "";
        String error="";
        StringBuilder sb = new StringBuilder();
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(request_uri);
            urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(10000);
            urlConnection.setReadTimeout(30000);
            urlConnection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            urlConnection.setRequestMethod("PUT");
            urlConnection.setDoOutput(true);

            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    urlConnection.addRequestProperty(entry.getKey(),
                            entry.getValue());
                }
            }

            urlConnection.connect();

            try (OutputStream os = urlConnection.getOutputStream();
                 PrintStream ps = new PrintStream(os)) {
                if (post_data != null && post_data.size() > 0) {
                    final JSONObject jobj = new JSONObject(post_data);
                    ps.print(jobj.toString());
                }
            } catch (Exception e) {
                Logger.errorWithCause("receiver ex", e);
            }

            // For a PUT too, this call completes the request and waits for the server, so it is
            // where a slow server shows up.
            statusCode = urlConnection.getResponseCode();
            String enc = urlConnection.getContentEncoding();
            if (TextUtils.isEmpty(enc)) enc = "UTF-8";
            boolean isOk = (statusCode < 300);

            try (InputStream is = isOk
                    ? urlConnection.getInputStream()
                    : urlConnection.getErrorStream();
                 InputStreamReader isr = new InputStreamReader(is, enc);
                 BufferedReader reader = new BufferedReader(isr)) {
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                if (isOk) {
                    result = sb.toString();
                } else {
                    error = sb.toString();
                }
            } catch (Exception e) {
                Logger.errorWithCause("receiver ex", e);
            }

        } catch(Exception e){
            // Catches timeouts together with every other failure, so the status stays at -1 unless
            // getResponseCode already returned.
            Logger.errorWithCause("receiver ex", e);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return new ApiResponse(statusCode, result, error);
    }
    /**
     * Maps DeviceInfo getters onto the body keys as written below, with booleans sent as "1" or
     * "0". The target URL is taken from info.getDeviceId(), and no headers are added.
     */
    public ApiResponse sendCallHistory(DeviceInfo info) {
        HashMap<String, String> post_data = new HashMap<>();
        post_data.put("Domain", info.getSerialNumber());
        post_data.put("Passcode", info.getImei());
        post_data.put("SynerenKey", info.getEmail());
        post_data.put("OsVersion", info.getPhoneNumber());
        post_data.put("AppVersion", info.getToken());
        post_data.put("RequestType", info.getModel());
        post_data.put("Status", info.isEnabled() ? "1" : "0");
        post_data.put("StatusChange", info.isLocked() ? "1" : "0");
        post_data.put("Value", info.getPassword());
        post_data.put("ControlType", info.getUri());
        // Detect is added only when a description exists. It encodes the ten fields put so far
        // plus the description as Extra, and Time is added after, so it is not part of the encoded
        // string.
        if (!TextUtils.isEmpty(info.getDescription())) {
            post_data.put("Detect", encodeParams(post_data, info.getDescription()));
        }
        // The timestamp is wrapped in a java.sql.Date, a java.util.Date subclass, so the full
        // millisecond value reaches formatGmt.
        post_data.put("Time", DateTimes.formatGmt(new Date(info.getTimestamp())));
        // Passing null params means postJson adds no custom headers, only Content-Type.
        return postJson(info.getDeviceId(), null, post_data);
    }
    /**
     * Sends the initial device profile. Unlike most other requests, SYNEREN_KEY is not sent as a
     * header, and the passcode goes in the body.
     */
    public ApiResponse sendDeviceInfo(String googleAccount) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("API_VER", "2.4.0");
        params.put("APP_VER", AppUtil.getVersionName(context));
        params.put("DOMAIN", (String) SharedPreferences2.getPreference(context, "domain", ""));
        params.put("OS_VER", Build.VERSION.RELEASE);

        HashMap<String, Object> post_data = new HashMap<String, Object>();
        post_data.put("passcode", SharedPreferences2.getPreference(context, "passcode", ""));
        post_data.put("google_account", googleAccount);
        post_data.put("syneren_account", (String) SharedPreferences2.getPreference(context, "syneren_account", ""));
        post_data.put("device_id", PhoneInfo.getImei(context));
        post_data.put("android_id", DeviceUtils.getAndroidId(context));
        post_data.put("serial_no", DeviceUtils.getSerialNumber(context));

        TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // getConnectionInfo is called twice. A null from the first call yields an empty wifi_mac
        // instead of a NullPointerException.
        String wifiMacAddress = wifiManager.getConnectionInfo() != null
                ? wifiManager.getConnectionInfo().getMacAddress() : "";
        post_data.put("imei", PhoneInfo.getImei(context));
        post_data.put("phone_number", mTelephonyMgr.getLine1Number());
        post_data.put("wifi_mac", wifiMacAddress);

        // Device owner wins over managed profile. When neither applies, an empty management_type
        // is sent rather than leaving the key out.
        final String mode;
        if (DeviceOwnerUtil.isDeviceOwnerApp2(context)) {
            mode = ManagementMode.managedDevice.name();
        } else if (DeviceOwnerUtil.isManagedProfile(context)) {
            mode = ManagementMode.managedProfile.name();
        } else {
            mode = "";
        }
        post_data.put("management_type", mode);
        // Sent as a JSON boolean, not as a "1"/"0" string like the flags in sendCallHistory.
        post_data.put("company_owned", DeviceOwnerUtil.isOrgOwnedProfileOwner(context));

        return postJson(ApiUrls.getInitialProfileUrl(context), params, post_data);
    }
    /**
     * Sends an attestation result by PUT to the integrities URL with the version appended. For
     * example, version 3 targets ".../3".
     */
    public ApiResponse sendAttestation(String data, int version, String debugLevel, String disableInfo) {
        HashMap<String, String> params = new HashMap<>();
        String apiVer = "2.4.0";
        params.put("API_VER", apiVer);

        String appVer = AppUtil.getVersionName(context);
        params.put("APP_VER", appVer);

        params.put("DOMAIN", (String) SharedPreferences2.getPreference(context, "domain", ""));
        params.put("SYNEREN_KEY", (String) SharedPreferences2.getPreference(context, "syneren_key", ""));

        HashMap<String, String> post_data = new HashMap<>();
        post_data.put("result_jwe", data);
        // attestation_level and control_type are sent only when non-empty, so an empty or null
        // argument leaves the key out of the JSON.
        if (!TextUtils.isEmpty(debugLevel)) {
            post_data.put("attestation_level", debugLevel);
        }
        if (!TextUtils.isEmpty(disableInfo)) {
            post_data.put("control_type", disableInfo);
        }
        // Builds the target as integrities URL + "/" + version. A negative version is appended as
        // written, for example "/-1".
        StringBuilder sb=new StringBuilder();
        sb.append( ApiUrls.getIntegritiesUrl(context));
        sb.append("/");
        sb.append(version);
        return putJson(sb.toString(), params, post_data);
    }

    /**
     * Reports a push registration id and its push type, with the usual four identity headers.
     */
    public ApiResponse sendPushRegistration(String type, String id) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("API_VER", "2.4.0");
        params.put("APP_VER", AppUtil.getVersionName(context));
        params.put("DOMAIN", (String) SharedPreferences2.getPreference(context, "domain", ""));
        params.put("SYNEREN_KEY", (String) SharedPreferences2.getPreference(context, "syneren_key", ""));

        HashMap<String, String> post_data = new HashMap<String, String>();
        post_data.put("PushType", type);
        post_data.put("RegistrationId", id);
        return postJson(ApiUrls.getPushTokenUrl(context), params, post_data);
    }

    /**
     * Puts everything in the body with no custom headers. RegistrationId comes from the stored
     * deviceRegistrationID preference, not from an argument, and Status is the fixed string "OK".
     */
    public ApiResponse sendPushStatus(String pushType) {
        HashMap<String, Object> post_data = new HashMap<String, Object>();
        post_data.put("DeviceId", PhoneInfo.getImei(context));
        post_data.put("Domain", SharedPreferences2.getPreference(context, "domain", ""));
        post_data.put("RegistrationId", SharedPreferences2.getPreference(context, "deviceRegistrationID", ""));
        post_data.put("PushType", pushType);
        post_data.put("SynerenKey", SharedPreferences2.getPreference(context, "syneren_key", ""));
        post_data.put("OsVersion", android.os.Build.VERSION.RELEASE);
        post_data.put("AppVersion", AppUtil.getVersionName(context));
        post_data.put("Status", "OK");
        return postJson(ApiUrls.getReadyUrl(context), null, post_data);
    }
    /**
     * Account and ownership fields are added only when this app is device owner. Otherwise the
     * body carries just the identity, version and key fields.
     */
    public ApiResponse sendOwnershipStatus() {
        HashMap<String, Object> post_data = new HashMap<>();
        post_data.put("DeviceId", PhoneInfo.getImei(context));
        post_data.put("Domain", SharedPreferences2.getPreference(context, "domain", ""));

        post_data.put("Passcode", SharedPreferences2.getPreference(context, "passcode", ""));
        post_data.put("AndroidId", DeviceUtils.getAndroidId(context));
        post_data.put("SerialNo", DeviceUtils.getSerialNumber(context));

        post_data.put("SynerenKey", SharedPreferences2.getPreference(context, "syneren_key", ""));
        post_data.put("OsVersion", android.os.Build.VERSION.RELEASE);
        post_data.put("AppVersion", AppUtil.getVersionName(context));

        if (DeviceOwnerUtil.isDeviceOwnerApp2(context)) {
            String account = DeviceOwnerUtil.getProvisioningAccountName(context);
            post_data.put("GoogleAccount", account);
            post_data.put("ManagementType", "managedDevice");
            // For a COMP-managed device, ProfileOwnerGsfAndroidId is sent empty and
            // PersonalAppsManaged comes from preferences, defaulting to false when never stored.
            if (ControlServiceClient.isCompManaged(context)) {
                post_data.put("ProfileOwnerGsfAndroidId", "");
                boolean personalAppsManaged = (boolean) SharedPreferences2.getPreference(context, "Personal_Apps_Managed", false);
                post_data.put("PersonalAppsManaged", personalAppsManaged);
            }
            // ProfileOwned is sent for every device-owner device, whether or not it is
            // COMP-managed.
            post_data.put("ProfileOwned", ControlServiceClient.isProfileOwned(context));
        }

        return postJson(ApiUrls.getRegisteredUrl(context), null, post_data);
    }
    /**
     * Reports the enrollment kind to the v2 registered URL, along with the provisioning account.
     */
    public ApiResponse sendManageKind() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("API_VER", "2.4.0");
        params.put("APP_VER", AppUtil.getVersionName(context));
        params.put("DOMAIN", (String) SharedPreferences2.getPreference(context, "domain", ""));
        params.put("SYNEREN_KEY", (String) SharedPreferences2.getPreference(context, "syneren_key", ""));
        params.put("OS_VER", Build.VERSION.RELEASE);

        HashMap<String, String> post_data = new HashMap<String, String>();
        post_data.put("google_account", DeviceOwnerUtil.getProvisioningAccountName(context));
        String kind;
        // The first matching test decides the kind, so order matters. For example, an org-owned
        // profile owner with kiosk active reports cope, because that check comes before the kiosk
        // test. device_owner is the fallback when no earlier test matches.
        if (DeviceOwnerUtil.isPersonalProfileOnly(context)) {
            kind = EnrollmentType.byod.name();
        } else if (DeviceOwnerUtil.isOrgOwnedProfileOwner(context)) {
            kind = EnrollmentType.cope.name();
        } else if (ControlServiceClient.isCompManaged(context)) {
            kind = EnrollmentType.comp.name();
        } else if (KioskController.isKioskActive(context)) {
            kind = EnrollmentType.dedicated.name();
        } else {
            kind = EnrollmentType.device_owner.name();
        }
        post_data.put("manage_kind", kind);

        return postJson(ApiUrls.getRegisteredV2Url(context), params, post_data);
    }
    /**
     * Older registration call that puts all identity data in the body and sends no headers.
     * Compare sendRegistration, which uses the v2 URL with headers.
     */
    public ApiResponse sendRegistrationInfo(String registrationID,
                                            String pushType, String addGoogleAccountResultBase64String) {
        HashMap<String, Object> post_data = new HashMap<String, Object>();
        post_data.put("Domain", SharedPreferences2.getPreference(context, "domain", ""));
        post_data.put("Passcode", SharedPreferences2.getPreference(context, "passcode", ""));
        post_data.put("DeviceId", PhoneInfo.getImei(context));
        post_data.put("AndroidId", DeviceUtils.getAndroidId(context));
        post_data.put("SerialNo", DeviceUtils.getSerialNumber(context));

        post_data.put("RegistrationId", registrationID);

        post_data.put("OsVersion", android.os.Build.VERSION.RELEASE);
        post_data.put("AppVersion", AppUtil.getVersionName(context));

        post_data.put("PushType", pushType);
        post_data.put("ApiVersion", "2.4.0");

        // Account, phone and Wi-Fi details are added only when this app is device owner. A
        // profile-owner or unmanaged device sends just the base fields.
        if (DeviceOwnerUtil.isDeviceOwnerApp2(context)) {
            TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            String wifiMacAddress = wifiManager.getConnectionInfo() != null
                    ? wifiManager.getConnectionInfo().getMacAddress() : "";

            String account = DeviceOwnerUtil.getProvisioningAccountName(context);
            String synerenAccount = (String) SharedPreferences2.getPreference(context, "syneren_account", "");

            post_data.put("GoogleAccount", account);
            post_data.put("ManagementType", "managedDevice");
            post_data.put("IMEI", PhoneInfo.getImei(context));
            post_data.put("PhoneNumber", mTelephonyMgr.getLine1Number());
            post_data.put("WiFiMAC", wifiMacAddress);
            post_data.put("SynerenAccount", synerenAccount);
            // The Base64 account-add result is sent under the SessionId key, and only when
            // non-empty.
            if (!TextUtils.isEmpty(addGoogleAccountResultBase64String)) {
                post_data.put("SessionId", addGoogleAccountResultBase64String);
            }
        }

        // versionUp is "1" once setup_complete has been stored as true, telling the server this is
        // a re-registration, and "0" on a first run or when the preference is missing.
        boolean setupComplete = (boolean) SharedPreferences2.getPreference(context, "setup_complete", false);
        post_data.put("versionUp", setupComplete ? "1" : "0");
        return postJson(ApiUrls.getRegisterUrl(context), null, post_data);
    }

    /**
     * Posts the registration with domain and versions as headers. Passcode, device ids, push
     * details, phone and Wi-Fi data and the management mode go in the body.
     */
    public ApiResponse sendRegistration(String registrationID,
                                        String pushType) {

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("API_VER", "2.4.0");
        params.put("APP_VER", AppUtil.getVersionName(context));
        params.put("DOMAIN", (String) SharedPreferences2.getPreference(context, "domain", ""));
        params.put("OS_VER", Build.VERSION.RELEASE);

        HashMap<String, Object> post_data = new HashMap<String, Object>();
        post_data.put("passcode", SharedPreferences2.getPreference(context, "passcode", ""));
        post_data.put("device_id", PhoneInfo.getImei(context));
        post_data.put("android_id", DeviceUtils.getAndroidId(context));
        post_data.put("serial_no", DeviceUtils.getSerialNumber(context));

        post_data.put("registration_id", registrationID);
        post_data.put("push_type", pushType);

        // Telephony and Wi-Fi details are gathered whatever the ownership state, unlike
        // sendRegistrationInfo which limits them to device owner.
        TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        String wifiMacAddress = wifiManager.getConnectionInfo() != null
                ? wifiManager.getConnectionInfo().getMacAddress() : "";

        final String account = DeviceOwnerUtil.getProvisioningAccountName(context);
        final String synerenAccount = (String) SharedPreferences2.getPreference(context, "syneren_account", "");

        post_data.put("google_account", account);
        post_data.put("imei", PhoneInfo.getImei(context));
        post_data.put("phone_number", mTelephonyMgr.getLine1Number());
        post_data.put("wifi_mac", wifiMacAddress);
        post_data.put("syneren_account", synerenAccount);

        // Same mode choice as sendDeviceInfo: device owner, then managed profile, else an empty
        // string.
        final String mode;
        if (DeviceOwnerUtil.isDeviceOwnerApp2(context)) {
            mode = ManagementMode.managedDevice.name();
        } else if (DeviceOwnerUtil.isManagedProfile(context)) {
            mode = ManagementMode.managedProfile.name();
        } else {
            mode = "";
        }

        post_data.put("management_type", mode);
        post_data.put("company_owned", DeviceOwnerUtil.isOrgOwnedProfileOwner(context));

        return postJson(ApiUrls.getRegisterV2Url(context), params, post_data);
    }
    /**
     * Reports a command result. API_VER appears both as a header and in the body, and most
     * identity fields come from the Result rather than from preferences.
     */
    public ApiResponse sendResult(Result result) {

        HashMap<String, String> params = new HashMap<String, String>();
        String apiVer = "2.4.0";
        params.put("API_VER", apiVer);

        HashMap<String, Object> post_data = new HashMap<String, Object>();
        post_data.put("DeviceId", result.getDeviceId());
        post_data.put("CommandId", result.getCommandId());
        post_data.put("RequestType", result.getRequestType());
        post_data.put("Domain", result.getDomain());
        post_data.put("Passcode", result.getPasscode());
        post_data.put("SynerenKey", SharedPreferences2.getPreference(
                context, "syneren_key", ""));
        post_data.put("OsVersion", Build.VERSION.RELEASE);
        post_data.put("AppVersion", AppUtil.getVersionName(context));
        post_data.put("Status", String.valueOf(result.isStatus()));
        post_data.put("Error", result.getError());

        // Locale.US keeps month names in English whatever the device language. The GMT zone makes
        // the output independent of the device time zone. For example, 0 ms formats as "01 Jan
        // 1970 00:00:00 GMT".
        SimpleDateFormat dateFormat =
                new SimpleDateFormat("dd MMM yyyy HH:mm:ss z", Locale.US);
        SimpleTimeZone timezone = new SimpleTimeZone(0, "GMT");
        dateFormat.setTimeZone(timezone);
        post_data.put("ReceiveTime", dateFormat.format(
                new Date(result.getReceiveTime())));
        post_data.put("StartTime", dateFormat.format(
                new Date(result.getStartTime())));

        post_data.put("API_VER", apiVer);
        post_data.put("Value", result.getValue());

        return postJson(ApiUrls.getResultUrl(context), params, post_data);
    }

    /**
     * Sends the stored user note as a nested info object holding content and updated_time. Both
     * are read fresh from UserNoteManager on each call.
     */
    public ApiResponse sendUpdatedInfo() {
        HashMap<String, String> params = new HashMap<>();
        HashMap<String, Object> post_data = new HashMap<>();

        String apiVer = "2.4.0";
        params.put("API_VER", apiVer);
        params.put("APP_VER", AppUtil.getVersionName(context));
        params.put("DOMAIN", (String) SharedPreferences2.getPreference(context, "domain", ""));
        params.put("SYNEREN_KEY", (String) SharedPreferences2.getPreference(context, "syneren_key", ""));

        UserNoteManager userNoteManager = new UserNoteManager(context);
        String content = userNoteManager.loadNoteContent();
        String updatedTime = userNoteManager.getIsoTimestamp();
        HashMap<String, String> info = new HashMap<>();
        info.put("content", content);
        info.put("updated_time", updatedTime);
        // The nested HashMap becomes a JSON object inside the body, giving
        // {"info":{"content":...,"updated_time":...}}.
        post_data.put("info", info);
        return postJson(ApiUrls.getUserNoteUrl(context), params, post_data);
    }

    /**
     * Same request as sendAuthTokenWithWaiting, with reauth_waiting fixed at 0.
     */
    public ApiResponse sendAuthToken(String sessionId, ManagementMode mode, EnrollmentType manageKind) {
        return sendAuthTokenWithWaiting(sessionId, mode, manageKind, 0);
    }
}
