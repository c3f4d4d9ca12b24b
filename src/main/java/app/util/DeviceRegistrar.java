/*
 * Sends device registration, removal, profile, attestation, integrity and auth-token requests
 * through an API client and turns each reply into an ApiResponse, mapping non-success statuses to
 * localized messages. Each public method wraps a private do* method in a RegisterStep and hands it
 * to retryWithBackoff, which repeats it with growing sleeps. The auth-token path also polls inside
 * doCheckAuthToken, so it can loop at two levels. The sessionId field is shared state: a 202
 * registration reply stores it, and the next non-owner registration attempt on the same instance
 * sends it back. Calls block the calling thread for the whole length of their sleeps.
 */
package app.util;

import android.content.Context;
import android.text.TextUtils;

import com.syneren.android.mdm.R;

import com.syneren.android.mdm.syneren.ApiResponse;
import com.syneren.android.mdm.syneren.SynerenApiClient;

import app.core.EnrollmentType;
import app.core.ManagementMode;
import app.core.OperationResult;
import app.prefs.SharedPreferences2;

import org.json.JSONObject;

public class DeviceRegistrar {
    /**
     * One request attempt. retryWithBackoff calls attempt() again each time the previous reply is
     * neither OK, no-content nor error by ApiResponse's own checks.
     */
    private interface RegisterStep {
        ApiResponse attempt();
    }

    private final Context context;
    /**
     * Session id from the last 202 registration reply. It starts empty and is sent by
     * sendRegistrationInfo on the next non-owner attempt, so repeated registrations on one
     * instance continue the same session.
     */
    private String sessionId = "";

    public DeviceRegistrar(Context context) {
        this.context = context;
    }

    /**
     * The *Attempt wrappers only forward their arguments to the matching do* method, so that a
     * RegisterStep lambda or method reference can call it.
     */
    private ApiResponse registerDeviceAttempt(String androidId, String googleAccountName) {
        return doRegisterDevice(androidId, googleAccountName);
    }

    private ApiResponse removeDeviceAttempt() {
        return doRemoveDevice();
    }

    private ApiResponse updateUserNoteAttempt() {
        return doUpdateUserNote();
    }

    private ApiResponse registerAeDevicesAttempt(ManagementMode managementMode,
                                                  EnrollmentType enrollmentType,
                                                  OperationResult operationResult,
                                                  String androidId) {
        return doRegisterAeDevices(managementMode, enrollmentType, operationResult, androidId);
    }

    private ApiResponse initialProfileAttempt() {
        return doInitialProfile();
    }

    private ApiResponse attestationsAttempt() {
        return doAttestations();
    }

    private ApiResponse checkAuthTokenAttempt(ManagementMode profileMode, EnrollmentType inKiosk, int taskKey) {
        return doCheckAuthToken(profileMode, inKiosk, taskKey);
    }

    public ApiResponse registerDevice(String androidId, String googleAccountName) {
        // The lambda captures the arguments, so every retry sends the same ids.
        return retryWithBackoff(() -> registerDeviceAttempt(androidId, googleAccountName));
    }

    public ApiResponse removeDevice() {
        return retryWithBackoff(this::removeDeviceAttempt);
    }

    public ApiResponse updateUserNote() {
        return retryWithBackoff(this::updateUserNoteAttempt);
    }

    public ApiResponse registerAeDevices(ManagementMode managementMode,
                                          EnrollmentType enrollmentType,
                                          OperationResult operationResult,
                                          String androidId) {
        return retryWithBackoff(() -> registerAeDevicesAttempt(
                managementMode, enrollmentType, operationResult, androidId));
    }

    public ApiResponse obtainAuthToken(final ManagementMode profileMode, final EnrollmentType inKiosk) {
        // Uses task key 0.
        return obtainAuthTokenWithRetry(profileMode, inKiosk, 0);
    }

    public ApiResponse obtainAuthTokenWithRetry(final ManagementMode profileMode, final EnrollmentType inKiosk, int taskKey) {
        Logger.debug("DeviceRegister", "authTokenWithServer");
        // If the outer loop retries, each retry starts a fresh inner polling loop in
        // doCheckAuthToken, so the waits of the two backoffs can add up.
        return retryWithBackoff(() -> checkAuthTokenAttempt(profileMode, inKiosk, taskKey));
    }

    public ApiResponse requestInitialProfile() {
        return retryWithBackoff(this::initialProfileAttempt);
    }

    public ApiResponse requestAttestations() {
        return retryWithBackoff(this::attestationsAttempt);
    }

    // Runs the step with exponential backoff until it succeeds or the retry count runs out.
    private ApiResponse retryWithBackoff(RegisterStep step) {
        ApiResponse apiResponse = new ApiResponse();
        try {
            int mRetry = 1;
            int sleepTime;
            while (mRetry < 10) {
                // The sleep doubles with each count: 2^mRetry seconds, that is 2, 4, 8 and so on
                // up to 512 for mRetry 1 to 9.
                sleepTime = (int) Math.pow(2, mRetry);
                Logger.info(String.format("Register Count => %s, Sleep Time => %s", mRetry, sleepTime));
                apiResponse = step.attempt();
                // An OK, a no-content or an error response ends the retries. Any other response
                // leads to another attempt.
                if (apiResponse.isOk() || apiResponse.isNoContent() || apiResponse.isError()) {
                    break;
                }

                ++mRetry;
                Thread.sleep(sleepTime * 1000);
                // Worked count: attempts run for mRetry 1 to 9. After the ninth, the counter
                // reaches 10 and, following a 512 s sleep, the last reply is replaced by a -1
                // max-count response. A run that never settles therefore makes 9 attempts and
                // sleeps 2+4+...+512 = 1022 s.
                if (mRetry == 10) {
                    Logger.error("Register retry max count error.");
                    apiResponse = new ApiResponse(-1, true, "Register retry max count error.");
                    break;
                }
            }
        } catch (InterruptedException e) {
            // An interrupt can only arrive during the sleep, which comes after an attempt, so an
            // interrupted run returns the last attempt's response.
            Logger.warn(e.getMessage());
        }

        return apiResponse;
    }

    private ApiResponse doRegisterDevice(String androidId, String googleAccountName) {
        ApiResponse apiResponse = new ApiResponse();
        try {
            SynerenApiClient synerenApiClient = new SynerenApiClient(context);
            // Owner mode (device owner or managed profile) picks sendRegistration, while other
            // modes use sendRegistrationInfo with the stored session id. The same flag later
            // decides which JSON field holds the key.
            boolean operationMode = DeviceOwnerUtil.isDeviceOwnerApp2(context)
                    || DeviceOwnerUtil.isManagedProfile(context);
            if (operationMode) {
                apiResponse = synerenApiClient.sendRegistration(googleAccountName, androidId);
            } else {
                apiResponse = synerenApiClient.sendRegistrationInfo(googleAccountName, androidId, sessionId);
            }

            JSONObject jsonObject = apiResponse.getJson();
            int statusCode = apiResponse.getStatusCode();
            String message;
            Logger.info("Register => StatusCode " + statusCode);
            switch (statusCode) {
                // On 200, the returned key is saved to preferences under one name. It is read from
                // a snake-case field in owner mode and a Pascal-case field otherwise. A missing
                // field leaves the preference untouched, and the response is returned as received.
                case 200:
                    if (operationMode) {
                        if (jsonObject.has("syneren_key")) {
                            SharedPreferences2.putPreference(
                                    context,
                                    "syneren_key",
                                    jsonObject.getString("syneren_key"));
                        }
                    } else if (jsonObject.has("SynerenKey")) {
                        SharedPreferences2.putPreference(
                                context,
                                "syneren_key",
                                jsonObject.getString("SynerenKey"));
                    }
                    break;

                case 202:
                    // A 202 keeps the client's response and stores any SessionId for the next
                    // attempt; State is only logged.
                    String state = "";
                    if (jsonObject.has("State")) {
                        state = jsonObject.getString("State");
                    }
                    Logger.info("mRetry => State : " + state);

                    if (jsonObject.has("SessionId")) {
                        sessionId = jsonObject.getString("SessionId");
                    }
                    break;

                // 404 and 409 get one fixed account-auth message instead of the per-status lookup
                // used by default.
                case 404:
                case 409:
                    message = context.getString(R.string.dialog_syneren_account_msg_auth);
                    apiResponse = new ApiResponse(statusCode, true, message);
                    break;

                // Every other status, including success codes other than 200 and 202, is rebuilt
                // with a message from errorMessageFor.
                default:
                    message = errorMessageFor(context, statusCode, errorCodeOf(jsonObject));
                    apiResponse = new ApiResponse(statusCode, true, message);
                    Logger.warn("Registration error " + statusCode);
                    break;
            }
        } catch (Exception e) {
            // Any exception, including a failed JSON read, yields status -1 with an empty message.
            apiResponse = new ApiResponse(-1, true, "");
            Logger.error(e.getMessage());
        }

        return apiResponse;
    }

    private ApiResponse doRemoveDevice() {
        String message;
        ApiResponse apiResponse = new ApiResponse();
        // The prior value of the flag is kept so the catch block can restore it. The flag is
        // cleared before the request, so a call that completes without throwing leaves it false
        // whatever the status.
        boolean rd = PrefsHelper.getBoolean(context, "remove_device", false);
        try {
            SynerenApiClient synerenApiClient = new SynerenApiClient(context);
            PrefsHelper.putBoolean(context, "remove_device", false);
            // Owner mode sends the manage-kind request; other modes send the ownership status.
            if (DeviceOwnerUtil.isDeviceOwnerApp2(context) || DeviceOwnerUtil.isManagedProfile(context))
                apiResponse = synerenApiClient.sendManageKind();
            else
                apiResponse = synerenApiClient.sendOwnershipStatus();

            JSONObject jsonObject = apiResponse.getJson();
            int statusCode = apiResponse.getStatusCode();
            switch (statusCode) {
                case 200:
                    Logger.info("Registed Success.");
                    break;

                default:
                    message = errorMessageFor(context, statusCode, errorCodeOf(jsonObject));
                    apiResponse = new ApiResponse(statusCode, true, message);
                    break;
            }
        } catch (Exception e) {
            PrefsHelper.putBoolean(context, "remove_device", rd);
            message = "Registed Error " + e.getMessage();
            Logger.warn(message);

            apiResponse = new ApiResponse(-1, true, message);
        }

        return apiResponse;
    }

    private ApiResponse doUpdateUserNote() {
        ApiResponse apiResponse = new ApiResponse();
        try {
            SynerenApiClient synerenApiClient = new SynerenApiClient(context);
            apiResponse = synerenApiClient.sendUpdatedInfo();
            int statusCode = apiResponse.getStatusCode();
            JSONObject jsonObject = apiResponse.getJson();
            Logger.info("updateUserNote => StatusCode " + statusCode);
            // Here a reply passes through unchanged whenever ApiResponse reports it as OK or
            // no-content, rather than only on a fixed 200 as in the switch-based methods.
            if (!(apiResponse.isOk() || apiResponse.isNoContent())) {
                String message = errorMessageFor(context, statusCode, errorCodeOf(jsonObject));
                apiResponse = new ApiResponse(statusCode, true, message);
            }
        } catch (Exception e) {
            Logger.error(e.getMessage());
            String message = "updateUserNote Exception " + e.getMessage();
            apiResponse = new ApiResponse(-1, true, message);
        }

        return apiResponse;
    }

    private ApiResponse doRegisterAeDevices(ManagementMode managementMode,
                                            EnrollmentType enrollmentType,
                                            OperationResult operationResult,
                                            String androidId) {
        ApiResponse apiResponse = new ApiResponse();
        // An empty or null id fails at once with a localized message and makes no request. The -1
        // result then goes back to retryWithBackoff like any other reply.
        if (TextUtils.isEmpty(androidId)) {
            String message = context.getString(R.string.register_status_error_android_id_failed);
            apiResponse = new ApiResponse(-1, true, message);
            Logger.verbose("ERROR MESSAGE:" + message);
        } else {
            final String email = DeviceOwnerUtil.getProvisioningAccountName(context);
            SynerenApiClient synerenApiClient = new SynerenApiClient(context);
            try {
                // The provisioning account name is sent as the email, with an empty string as the
                // final argument.
                apiResponse = synerenApiClient.reportAccountAdded(
                        email, managementMode, enrollmentType, androidId, operationResult, "");
                JSONObject json = apiResponse.getJson();
                int statusCode = apiResponse.getStatusCode();
                String messageBody = apiResponse.getMessage();
                Logger.info("ae_devices => StatusCode " + statusCode);
                switch (statusCode) {
                    case 200:
                        break;

                    default:
                        Logger.warn("ae_devices error " + statusCode);
                        String errorMessage = errorMessageFor(context, statusCode, errorCodeOf(json));
                        apiResponse = new ApiResponse(statusCode, true, errorMessage);
                        break;
                }
            } catch (Exception e) {
                Logger.error(e.getMessage());
                apiResponse = new ApiResponse(-1, true, e.getMessage());
            }
        }

        return apiResponse;
    }

    private ApiResponse doInitialProfile() {
        ApiResponse apiResponse;
        // The account lookup and the client construction run before the try, so its catch covers
        // only the request and the JSON handling.
        final String email = DeviceOwnerUtil.getProvisioningAccountName(context);
        SynerenApiClient synerenApiClient = new SynerenApiClient(context);
        try {
            apiResponse = synerenApiClient.sendDeviceInfo(email);
            JSONObject json = apiResponse.getJson();
            int statusCode = apiResponse.getStatusCode();
            Logger.info("initial_profile => StatusCode " + statusCode);
            switch (statusCode) {
                case 200:
                    Logger.info("\t" + apiResponse.getBody());
                    break;

                default:
                    Logger.warn("initial_profile error " + statusCode);
                    String message = errorMessageFor(context, statusCode, errorCodeOf(json));
                    // Only this method passes the error code as a fourth argument, so the error
                    // code travels with the response as well as the message.
                    apiResponse = new ApiResponse(statusCode, true, message, errorCodeOf(json));
                    break;
            }
        } catch (Exception e) {
            Logger.error(e.getMessage());
            apiResponse = new ApiResponse(-1, true, e.getMessage());
        }

        return apiResponse;
    }

    private ApiResponse doAttestations() {
        ApiResponse apiResponse = new ApiResponse();
        try {
            SynerenApiClient synerenApiClient = new SynerenApiClient(context);
            // The serial-number report goes through the client; non-200 replies get a mapped
            // message.
            apiResponse = synerenApiClient.reportSerialNumber();
            int statusCode = apiResponse.getStatusCode();
            JSONObject jsonObject = apiResponse.getJson();
            Logger.info("Attestations => StatusCode " + statusCode);
            switch (statusCode) {
                case 200:
                    Logger.info("Attestations Success.");
                    break;

                default:
                    String message = errorMessageFor(context, statusCode, errorCodeOf(jsonObject));
                    apiResponse = new ApiResponse(statusCode, true, message);
            }
        } catch (Exception e) {
            Logger.error(e.getMessage());
            String message = "Attestations Error " + e.getMessage();
            apiResponse = new ApiResponse(-1, true, message);
        }

        return apiResponse;
    }

    private ApiResponse integrityIdForSession(String nonce, int format) {
        // Both integrity variants call doIntegrityId with an empty task key; this one also sends
        // an empty tag.
        return doIntegrityId(nonce, format, "", "");
    }

    public ApiResponse requestIntegrityId(String nonce, int format) {
        return retryWithBackoff(() -> integrityIdForSession(nonce, format));
    }

    public ApiResponse requestIntegrityIdWithTag(String nonce, int format, String tag) {
        return retryWithBackoff(() -> integrityIdWithTag(nonce, format, tag));
    }

    private ApiResponse integrityIdWithTag(String nonce, int format, String tag) {
        return doIntegrityId(nonce, format, tag, "");
    }

    private ApiResponse doIntegrityId(String nonce, int format, String tag, String taskKey) {
        ApiResponse apiResponse = new ApiResponse();
        try {
            SynerenApiClient synerenApiClient = new SynerenApiClient(context);
            // The nonce, format, tag and task key are passed straight to the client; only the
            // status is interpreted here.
            apiResponse = synerenApiClient.sendAttestation(nonce, format, tag, taskKey);
            int statusCode = apiResponse.getStatusCode();
            JSONObject jsonObject = apiResponse.getJson();
            Logger.info("integrityId => StatusCode " + statusCode);
            switch (statusCode) {
                case 200:
                    Logger.info("integrityId Success.");
                    break;

                default:
                    String message = errorMessageFor(context, statusCode, errorCodeOf(jsonObject));
                    apiResponse = new ApiResponse(statusCode, true, message);
                    break;
            }
        } catch (Exception e) {
            Logger.error(e.getMessage());
            String message = "integrityId Error " + e.getMessage();
            apiResponse = new ApiResponse(-1, true, message);
        }

        return apiResponse;
    }

    private ApiResponse doCheckAuthToken(ManagementMode profileMode, EnrollmentType enrollmentKind, int taskKey) {
        Logger.debug("DeviceRegister", "authToken");
        int sleepTime;
        ApiResponse apiResponse = new ApiResponse();
        // This local session id is separate from the field and starts null on each call. It
        // carries the session_id from a 202 into the next poll.
        String sessionId = null;
        int mRetry = 1;
        try {
            while (true) {
                // Same 2^mRetry second sleeps as retryWithBackoff, but with up to 10 polls. After
                // the tenth poll (mRetry 10), the max-count response is returned with the last
                // status, after 1022 s of sleep in total.
                sleepTime = (int)Math.pow(2, mRetry);
                Logger.info(String.format("CheckAuthToken Count => %s, Sleep Time => %s", mRetry, sleepTime));
                SynerenApiClient synerenApiClient = new SynerenApiClient(context);
                apiResponse = synerenApiClient.sendAuthTokenWithWaiting(sessionId, profileMode, enrollmentKind, taskKey);
                JSONObject jsonObject = apiResponse.getJson();
                int statusCode = apiResponse.getStatusCode();
                switch (statusCode) {
                    // A 200 ends the loop only when it carries a non-empty authentication_token. A
                    // 200 without a token is polled again, just like a 202.
                    case 200:
                        String authToken = "";
                        if (jsonObject.has("authentication_token")) {
                            authToken = jsonObject.getString("authentication_token");
                        }
                        if (!TextUtils.isEmpty(authToken)) {
                            return apiResponse;
                        }
                        break;
                    case 202:
                        if (jsonObject.has("session_id")) {
                            sessionId = jsonObject.getString("session_id");
                        }
                        break;
                    // Any other status stops polling at once and returns a mapped message.
                    default:
                        Logger.warn("CheckAuthToken error " + statusCode);
                        String message = errorMessageFor(context, statusCode, errorCodeOf(jsonObject));
                        return new ApiResponse(statusCode, true, message);
                }

                if (mRetry >= 10) {
                    Logger.error("CheckAuthToken retry max count error.");
                    return new ApiResponse(statusCode, true, "CheckAuthToken retry max count error.");
                } else {
                    ++mRetry;
                    Thread.sleep(sleepTime * 1000);
                }
            }
        } catch (Exception e) {
            // Any exception, including an interrupt during the sleep, returns status -1 with a
            // fixed message.
            Logger.warn("CheckToken error ");
            return new ApiResponse(-1, true, "CheckToken error ");
        }
    }

    private static String errorCodeOf(JSONObject json) {
        // Reads ErrorCode first and falls back to error_code. For example, {"error_code":"E1"}
        // gives "E1", and a body with neither field gives an empty string.
        String code = json.optString("ErrorCode", "");
        if (TextUtils.isEmpty(code)) {
            code = json.optString("error_code", "");
        }

        return code;
    }

    private static String errorMessageFor(Context context, int statusCode, String errorCode) {
        // The message looked up by error code wins; the status-based strings are used only when
        // that lookup is empty or null. For example, code "" with status 401 gives the 401 string,
        // while status 500 keeps the lookup's empty result.
        String message = ErrorMessages.getErrorMessage(context, errorCode);
        if (TextUtils.isEmpty(message)) {
            switch (statusCode) {
                case 400:
                    message = context.getString(R.string.register_status_error_400);
                    break;

                case 401:
                    message = context.getString(R.string.register_status_error_401);
                    break;

                case 403:
                    message = context.getString(R.string.register_status_error_403);
                    break;

                case 404:
                    message = context.getString(R.string.register_status_error_404);
                    break;

                case 408:
                    message = context.getString(R.string.register_status_error_408);
                    break;

                case 409:
                    message = context.getString(R.string.register_status_error_409);
                    break;

                default:
                    break;
            }
        }

        return message;
    }
}
