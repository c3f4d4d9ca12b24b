/*
 * Builds DeviceInfo report requests about policy state, violations, location and MMS logs, and
 * queues them through InfoQueue for delivery. Each public sender reads its URI and control type
 * from the policy classes or stored preferences and assembles a JSON options payload. It then
 * usually writes a CommandLog entry and hands everything to sendRequest, sendPolicyRequest or
 * buildRequest directly. Violation reports split on whether the device is a managed profile. When
 * a lock is required, a violation or SIM lock screen is launched two seconds later on a fresh
 * HandlerThread. Most senders are static synchronized on the class, so they run one at a time;
 * sendRequest and sendPolicyRequest are not synchronized.
 */
package app.util;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import app.config.MmsSettings;
import app.mms.MmsLogEntry;
import app.prefs.Cleanup;
import app.prefs.CommandLog;
import app.prefs.InfoQueue;
import app.prefs.SharedPreferences2;

import com.syneren.android.mdm.syneren.DeviceInfo;
import com.syneren.android.mdm.syneren.MmsManager;
import com.syneren.android.mdm.syneren.command.profile.ProfileStateTracker;

import policy.AgentDeletePolicy;
import policy.ApplicationUsePolicy2;
import policy.AttestationPolicy;
import policy.BluetoothPolicy2;
import policy.ComplianceAction;
import policy.ControlOption;
import policy.EmergencyDevicePolicy2;
import policy.ExternalMediaPolicy;
import policy.ExternalStorageAction;
import policy.FailedPasswordPolicy;
import policy.JailbreakCheckPolicy;
import policy.OutgoingCallPolicy2;
import policy.PasswordPolicy2;
import policy.PolicyDispatcher;
import policy.RestrictOption;
import policy.RestrictionAction;
import policy.RestrictionAction2;
import policy.ScreenLockAction;
import policy.SimCardChangePolicy2;
import policy.TetheringPolicy2;
import policy.UnknownSourcesPolicy2;
import policy.UsbConnectionPolicy2;
import policy.WifiConnectionPolicy2;
import policy.WorkPasswordFailed;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility to send policy status and violation reports to the management server.
 */
public abstract class PolicyReporter {
	
	/**
	 * Identifies which policy raised a violation; the managed-profile path switches over these
	 * values, while the device-setting path maps them through getPolicyKey.
	 */
	public enum PolicyType  {
	    REMOVE_ADMIN_POLICY,
	    WIFI_CONNECTION_POLICY,
	    WIFI_ACCESS_POLICY,
	    OUTGOING_NUMBER_POLICY,
		BLUETOOTH_POLICY,
		USB_POLICY,
		SD_CARD_POLICY,
		TETHERING_POLICY,
		LOCAL_LOCK_POLICY,
		EMERGENCY_DEVICE_POLICY,
		SIM_CARD_CHANGE_POLICY,
		PASSWORD_POLICY,
		GEO_FENCE_DEVICE_LOCK,
		WORK_PASSWORD_FAILED_POLICY,
	    ;
	}
	
	/**
	 * Gives the alert_info key for non-managed devices. EMERGENCY_DEVICE_POLICY,
	 * SIM_CARD_CHANGE_POLICY, PASSWORD_POLICY and WORK_PASSWORD_FAILED_POLICY fall to the default
	 * and yield "", which makes sendDeviceSettingViolation warn and return without sending.
	 */
	private synchronized static String getPolicyKey(PolicyType sourceType) {
	    switch (sourceType) {
            case REMOVE_ADMIN_POLICY:       return "removed_agent";
            case WIFI_CONNECTION_POLICY:    return "wifi_policy";
            case WIFI_ACCESS_POLICY:        return "wifi_access";
            case OUTGOING_NUMBER_POLICY:    return "call_phone_number_policy";
			case BLUETOOTH_POLICY:          return "bluetooth_policy";
			case USB_POLICY:                return "usb_policy";
			case SD_CARD_POLICY:            return "sd_card_policy";
			case TETHERING_POLICY:          return "wifi_tethering";
			case LOCAL_LOCK_POLICY:         return "local_lock_policy";
			case GEO_FENCE_DEVICE_LOCK:     return "geo_device_lock_info";
	        default:
	            break;
	        }
	    return "";
	}
	
	/**
	 * Shorthand for buildRequest with an empty description and an empty tag.
	 */
	private static DeviceInfo createRequest(Context context,
			boolean enabled,
			String uri,
			String model,
			boolean locked,
			Object options) {
		return buildRequest(context, enabled, uri, model, locked, options, "", "");
	}
	
	/**
	 * Same as createRequest but carries a tag, which buildRequest stores through setUri.
	 */
	private static DeviceInfo createRequestWithTag(Context context,
			boolean enabled,
			String uri,
			String model,
			boolean locked,
			Object options,
			String tag) {
		return buildRequest(context, enabled, uri, model, locked, options, "", tag);
	}
	
	/**
	 * Fills the identity fields from stored preferences, the OS release string and the app version
	 * name. It then copies the caller's flags and stores the options text in the password field.
	 */
	private static DeviceInfo buildRequest(Context context, boolean enabled,
			String uri, String model, boolean locked, Object options, String description, String tag) {
		DeviceInfo alertRequest = new DeviceInfo();		 
		alertRequest.setDeviceId(uri);
		alertRequest.setSerialNumber((String) SharedPreferences2.getPreference(context, "domain", ""));
		alertRequest.setImei((String) SharedPreferences2.getPreference(context, "passcode", ""));
		alertRequest.setEmail((String) SharedPreferences2.getPreference(context, "syneren_key", ""));
		alertRequest.setPhoneNumber(Build.VERSION.RELEASE);
		alertRequest.setToken(AppUtil.getVersionName(context));
		
		alertRequest.setModel(model);
		alertRequest.setEnabled(enabled);
		alertRequest.setLocked(locked);
        // An empty JSONObject still prints as "{}", which is not empty, so the managed-profile
        // path's new JSONObject() ends up stored as "{}"; only null or an object whose text is ""
        // leaves the field unset.
        if (options != null && !TextUtils.isEmpty(options.toString())) {
	        String param = "";
            if (options instanceof JSONObject) {
                param = ((JSONObject) options).toString();
            } else if (options instanceof JSONArray) {
                param = ((JSONArray) options).toString();
            } else {
                param = options.toString();
            }
            alertRequest.setPassword(param);
        }

		// The timestamp is taken when the request is built, not when the queue later delivers it.
		alertRequest.setTimestamp(System.currentTimeMillis());
		// Description may be null here, as the attestation and unknown-sources senders pass null.
		alertRequest.setDescription(description);
		alertRequest.setUri(tag);

		return alertRequest;		
	}
	
	
	/**
	 * Reports application-use status only while the app_use_check flag is set.
	 */
	public synchronized static void sendAppUseStatus(Context context, boolean forceViolation) {
	    if (!PolicyDispatcher.getPolicyBoolean(context, "app_use_check", false)) return;
		
	    AppUtil.ApplicationUseReport report = AppUtil.buildApplicationUseReport(context);
	    // A null report ends the call before anything is logged or sent.
	    if (report == null) {
	      return;
	    }
		boolean isError = report.isPolicyApplied();
		// A forced call clears app_use_check, so later calls return at the first line until the
		// flag is set again, and it reports enabled as false.
		if (forceViolation) {
		  PolicyDispatcher.setPolicyBoolean(context, "app_use_check", false);
		  isError = false;
		}

	    JSONObject options = new JSONObject();
	    try {
	      options.put("alert_info", "application_use_policy");
	      JSONObject jsonReport = report.getJson();
	      // The nested "options" entry is added only when the report JSON exists and its text is
	      // non-empty; otherwise only alert_info is sent.
	      if (jsonReport != null && !TextUtils.isEmpty(jsonReport.toString())) {
	        options.put("options", jsonReport); 
	      }
	    } catch (Exception e) {
	      Logger.error(e.getLocalizedMessage());
	    }
	    
	    // Forced calls skip the command-log entry.
	    if (!forceViolation) {
	      CommandLog.insertMessageLog(context, CommandLog.CommandMessage.SET_APPLICATION_USE_POLICY, true);
	    }

	    // The model name depends on whether application use is enabled: true gives
	    // "ApplicationUsePolicy", false gives "SetApplicationUsePolicy".
	    String requestType = ApplicationUsePolicy2.getApplicationUseEnabled(context, false) ?
            "ApplicationUsePolicy" : "SetApplicationUsePolicy";
		// The locked flag is always true here, and the control type travels as the tag.
		sendPolicyRequest(context, isError, 
				PolicyDispatcher.getPolicyString(context,
					"app_use_uri", ""), requestType, 
				true, options, ApplicationUsePolicy2.getApplicationUseControlType(context,""));

	    Logger.debug("APPS RESTRICT ALERT status " + isError + " force = " + forceViolation);
	}	
	
	
	/**
	 * The enabled flag is the inverse of success, so a failed attestation reports true, while the
	 * caller's enabled argument goes into locked. The request goes straight to InfoQueue, so the
	 * empty-URI guard in sendPolicyRequest does not apply.
	 */
	public synchronized static void sendDeviceAttestationStatus(Context context, boolean enabled, boolean success) {
		if (!AttestationPolicy.isAttestationEnabled(context, false)) return;
		
		String uri = AttestationPolicy.getAttestationUri(context, "");
		
		CommandLog.insertMessageLog(context, CommandLog.CommandMessage.DEVICE_ATTESTATION, false);

		
		DeviceInfo request = buildRequest(context, 
				!success,
				uri, "DeviceAttestationPolicy", 
				enabled, null, null, AttestationPolicy.getAttestationControlType(context, ""));
		InfoQueue.enqueueInfo(context, request);
	}	
	

	/**
	 * Convenience entry that always allows the lock dialog.
	 */
	public synchronized static void sendPolicyViolationStatus(Context context, PolicyType sourceType, boolean status) {
	    sendViolationStatus(context, sourceType, status, true);
	}
	
	/**
	 * Managed profiles report per-policy model names and control types; other devices report one
	 * SetPolicyViolation model with an alert_info key.
	 */
	public synchronized static void sendViolationStatus(Context context, PolicyType sourceType, boolean status, boolean useDialog) {
		if (ProfileStateTracker.isManaged(context)) {
			sendManagedProfileViolation(context, sourceType, status, useDialog);
		} else {
			sendDeviceSettingViolation(context, getPolicyKey(sourceType), status, useDialog);
		}
	}
	
	
	/**
	 * Runs only while device_violation_check is set.
	 */
	private synchronized static void sendDeviceSettingViolation(Context context, String alertInfo, boolean status, boolean useDialog) {
	    Logger.debug("sendDeviceViolationStatusForDeviceSettingProfile: " + alertInfo + " status:" + status);
	    if (!PrefsHelper.getBoolean(context, "device_violation_check", false)) return;
	    if (TextUtils.isEmpty(alertInfo)) {
	      Logger.warn("alertInfo isEmpty");
	      return;
	    }
	    // Stores a violation date only when none is stored yet, so the first violation's time is
	    // kept; the managed-profile path overwrites it every time instead.
	    if (TextUtils.isEmpty(PrefsHelper.getString(context, "device_violation_date", null))) {
	      PrefsHelper.putString(context, "device_violation_date", DateTimes.formatUtcWithOffset(new Date()));
	    }
	    String uri = PrefsHelper.getString(context, "device_violation_uri", "");
	    JSONObject options = new JSONObject();
	    try {
	        options.put("alert_info", alertInfo);
	    } catch (Exception e) {
	          Logger.error(e.getMessage() == null ? "Error in send parameter" : e.getMessage());
	    }
        
	    // Sent for both states: status true reports a violation, false reports it cleared. Only
	    // true goes on to log and lock.
	    sendRequest(context, status, uri, "SetPolicyViolation", false, options);
        if (status) {
            // Catching these class-loading errors keeps a failure inside CommandLog from stopping
            // the lock screen below.
            try {
                CommandLog.insertMessageLog(context, CommandLog.CommandMessage.SET_POLICY_VIOLATION, status);
            } catch (NoClassDefFoundError e) {
                e.printStackTrace();
            } catch (ExceptionInInitializerError e) {
                e.printStackTrace();
            }
            if (!useDialog) return;
            // Each call creates its own HandlerThread and Timer. The timer fires once after 2000
            // ms and cancels itself so its thread ends. The posted runnable launches the lock
            // screen and then quits the handler thread's looper.
            final HandlerThread handlerThread = new HandlerThread("UIHandler");
            handlerThread.start();
            final Handler handler = new Handler(handlerThread.getLooper());
            final Timer timer = new Timer();
            timer.schedule(new TimerTask(){
                @Override
                public void run() {
                    timer.cancel();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ActivityLauncher.showViolationLock(context);
                            handlerThread.quit();
                        }
                    });
                }
            }, 2000);
       }
	}
	
	
	/**
	 * The switch sets the model name (policyKey), URI and control type for the policy. Several
	 * cases return early when the control type is "restrict", so nothing is sent or logged. For
	 * example, a Bluetooth control type of "do_nothing" sends the report and logs MONITORING but
	 * shows no lock.
	 */
	private synchronized static void sendManagedProfileViolation(Context context, PolicyType sourceType, boolean status, boolean useDialog) {
	    Logger.debug("sendDeviceViolationStatusForManagedProfile: " + sourceType.name() + " status:" + status);
		String policyKey = "";
		String uri = "";
		// Starts from the caller's dialog choice; some policies decide it from their action
		boolean showLock = useDialog;
		String actionValue = "";
		
		switch (sourceType) {
			case REMOVE_ADMIN_POLICY:
      		    policyKey = "DeviceAdminRemovePolicy";
		    
    		    actionValue = AgentDeletePolicy.getAgentDeletePolicy(context);
    		    // A "restrict" action returns before anything is sent or logged.
    		    if (actionValue.equals(ComplianceAction.restrict.name())) return;
    		    
				// Both do_nothing and password suppress the lock; any other value, including "",
				// shows it.
				showLock = !(actionValue.equals(ComplianceAction.do_nothing.name()) 
						|| actionValue.equals(ComplianceAction.password.name())) ;
				uri = AgentDeletePolicy.getAgentDeleteUri(context, "");
				break;
			// Leaves policyKey and uri empty, so the guard below returns without sending.
			case EMERGENCY_DEVICE_POLICY:
				break;
			// No restrict check here; the lock decision stays with the caller's useDialog.
			case PASSWORD_POLICY:
      		    policyKey = "PasswordPolicy";
      		    
      		    actionValue = PasswordPolicy2.getControlType(context, "");
				uri = PasswordPolicy2.getPasswordUri(context, "");
				break;
			case WIFI_CONNECTION_POLICY:
			    Log.e("WIFI_CONNECTION_POLICY", "ShowLog");
			    
      		    actionValue = WifiConnectionPolicy2.getWifiConnectionControlType(context, "");
      		    if (actionValue.equals(ControlOption.restrict.name())) return;
				
      		    policyKey = "WifiConnectionPolicy";
				uri = WifiConnectionPolicy2.getWifiConnectionUri(context, "");
				break;
			// Reported under the same model name and URI as WIFI_CONNECTION_POLICY.
			case WIFI_ACCESS_POLICY:
      		    actionValue = WifiConnectionPolicy2.getWifiConnectionControlType(context, "");
                if (actionValue.equals(ControlOption.restrict.name())) return;

                policyKey = "WifiConnectionPolicy";
                uri = WifiConnectionPolicy2.getWifiConnectionUri(context, "");
                break;
			// Like PASSWORD_POLICY, this case keeps the caller's lock choice and has no restrict
			// check.
			case OUTGOING_NUMBER_POLICY:
				actionValue = OutgoingCallPolicy2.getControlType(context, "");
				policyKey = "OutgoingCallPolicy";
				uri = OutgoingCallPolicy2.getUri(context, "");
				break;
			case BLUETOOTH_POLICY:
				actionValue = BluetoothPolicy2.getBluetoothControlType(context, "");
				if (actionValue.equals(RestrictionAction.restrict.name())) return;
				showLock = !(actionValue.equals(RestrictionAction.do_nothing.name()));
				policyKey = "BluetoothPolicy";
				uri = BluetoothPolicy2.getBluetoothUri(context, "");
				break;
			case USB_POLICY:
				actionValue = UsbConnectionPolicy2.getUsbConnectionControlType(context, "");
				if (actionValue.equals(RestrictOption.restrict.name())) return;
				policyKey = "UsbConnectionPolicy";
				uri = UsbConnectionPolicy2.getUsbConnectionUri(context, "");
				break;
			case SD_CARD_POLICY:
				actionValue = ExternalMediaPolicy.getExternalMediaControlType(context, "");
				if (actionValue.equals(ExternalStorageAction.restrict.name())) return;
				showLock = !(actionValue.equals(ExternalStorageAction.do_nothing.name()));
				policyKey = "PhysicalExternalMediaPolicy";
				uri = ExternalMediaPolicy.getExternalMediaUri(context, "");
				break;
			case TETHERING_POLICY:
				actionValue = TetheringPolicy2.getTetheringControlType(context, "");
				if (actionValue.equals(RestrictionAction2.restrict.name())) return;
	    	    showLock = !(actionValue.equals(RestrictionAction2.do_nothing.name()));
				policyKey = "TetheringPolicy";
				uri = TetheringPolicy2.getTetheringUri(context, "");
				break;
			case LOCAL_LOCK_POLICY:
				actionValue = FailedPasswordPolicy.getControlType(context, "");
				policyKey = "PasswordFailedPolicy";
				uri = FailedPasswordPolicy.getUri(context, "");
				break;
			case WORK_PASSWORD_FAILED_POLICY:
				actionValue = WorkPasswordFailed.getFailedControlType(context, "");
				policyKey = "WorkPasswordFailedPolicy";
				uri = WorkPasswordFailed.getFailedUri(context, "");
				break;
		}
		
		if (TextUtils.isEmpty(policyKey) || TextUtils.isEmpty(uri)) {
		      Logger.warn("requestType or uri isEmpty");
		      return;
		    }
		
		// Overwritten on every managed-profile report that gets past the guard, regardless of
		// status.
		PrefsHelper.putString(context, "device_violation_date", DateTimes.formatUtcWithOffset(new Date()));

		// The empty JSONObject is stored by buildRequest as "{}", and the control type goes as the
		// tag.
		sendPolicyRequest(context, status, uri, policyKey, false, new JSONObject(), actionValue);

		// Lock-showing violations are logged as SET_POLICY_VIOLATION, others as MONITORING; either
		// way only when status is true.
		if (status) {
            CommandLog.insertMessageLog(context, showLock ? CommandLog.CommandMessage.SET_POLICY_VIOLATION
                    : CommandLog.CommandMessage.MONITORING, status);
            if (!showLock) return;
			final HandlerThread handlerThread = new HandlerThread("UIHandler");
			handlerThread.start();
			final Handler handler = new Handler(handlerThread.getLooper());
			final Timer timer = new Timer();
			timer.schedule(new TimerTask(){
				@Override
				public void run() {
					timer.cancel();
					handler.post(new Runnable() {
						@Override
						public void run() {
							ActivityLauncher.showViolationLock(context);
							handlerThread.quit();
						}
					});
				}
			}, 2000);         
		}
	}

	/**
	 * The request's enabled flag is always true. The caller's enabled value appears only as
	 * removed_data_succeeded, and processedAt only as removed_data_kind, both added when
	 * processedResult is "removed_data".
	 */
	public synchronized static void sendEmergencyDeviceStatus(Context context, boolean enabled, String processedAt,
			String incomingPhoneNumber, String processedResult) {
		String uri = EmergencyDevicePolicy2.getEmergencyDeviceUri(context, "");
		if (TextUtils.isEmpty(uri)) {
			Logger.warn("uri isEmpty");
			return;
		}

	    JSONObject options = new JSONObject();
	    try {
			JSONObject emergency_device_executed_info = new JSONObject();
			emergency_device_executed_info.put("trigger_kind", "designated_incoming_phone_number");
			emergency_device_executed_info.put("trigger_info", incomingPhoneNumber);
			emergency_device_executed_info.put("alert_kind", processedResult);
			if (!TextUtils.isEmpty(processedResult) && processedResult.equals("removed_data")) {
				emergency_device_executed_info.put("removed_data_succeeded", enabled);
				emergency_device_executed_info.put("removed_data_kind", processedAt);
			}
	    	JSONObject inner = new JSONObject();
			inner.put("emergency_device_executed_info", emergency_device_executed_info);
			options.put("options", inner);
	    } catch (Exception e) {
	          Logger.error(e.getMessage() == null ? "Error in send parameter" : e.getMessage());
	    }

		sendPolicyRequest(context, true, uri, "EmergencyDevicePolicy", false, options, EmergencyDevicePolicy2.getEmergencyDeviceControlType(context, ""));
	    // A MONITORING entry is logged only when enabled is true.
	    if (enabled) {
            CommandLog.insertMessageLog(context, CommandLog.CommandMessage.MONITORING, true);
	    }
	}

	/**
	 * outside (true when the device has left the fence) becomes the enabled flag, and the lock
	 * state and position go into geo_device_lock_info.
	 */
	public synchronized static void sendGeoFenceStatus(Context context, boolean outside, boolean isLocked, String executeAt, 
			double latitude, double longitude, float altitude, float accuracy, String uri) {

		if (TextUtils.isEmpty(uri)) {
			Logger.warn("uri isEmpty");
			return;
		}

	    JSONObject options = new JSONObject();
	    try {
			JSONObject geo_device_lock_info = new JSONObject();
			geo_device_lock_info.put("device_lock_status", isLocked);
			geo_device_lock_info.put("latitude", latitude);
			geo_device_lock_info.put("longitude", longitude);
			geo_device_lock_info.put("altitude", altitude);
			geo_device_lock_info.put("accuracy", accuracy);
			geo_device_lock_info.put("currenttimes", executeAt);
			JSONObject inner = new JSONObject();
			inner.put("geo_device_lock_info", geo_device_lock_info);
			options.put("options", inner);
	    } catch (Exception e) {
	          Logger.error(e.getMessage() == null ? "Error in send parameter" : e.getMessage());
	    }

		// The model is fixed as GeoDeviceLockPolicy and the tag as "device_lock"; the request's
		// locked flag is false, with the real lock state carried inside the options.
		sendPolicyRequest(context, outside, uri, "GeoDeviceLockPolicy", false, options, "device_lock");
	    
        // Both transitions are logged: EXIT when outside is true, ENTER otherwise. An empty uri
        // returns earlier and logs neither.
        CommandLog.insertMessageLog(context, outside ?
	    			CommandLog.CommandMessage.GEO_FENCE_TRANSITION_EXIT :
	    			CommandLog.CommandMessage.GEO_FENCE_TRANSITION_ENTER, true);
	}

	/**
	 * An empty URI drops the request silently. Class-loading errors raised while building or
	 * queuing are printed and swallowed, so callers carry on.
	 */
	public static void sendRequest(Context context,
			boolean enabled, 
			String uri,
			String model,
			boolean locked,
			Object options) {
		if (TextUtils.isEmpty(uri)) {
			return;
		}
		try {
		    InfoQueue.enqueueInfo(context, createRequest(context, enabled, uri, model, locked, options));
		} catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (ExceptionInInitializerError e) {
            e.printStackTrace();
        }

	}
	
	/**
	 * Same empty-URI guard as sendRequest but with a tag and without the error catch, so any
	 * exception reaches the caller.
	 */
	public static void sendPolicyRequest(Context context,
			boolean enabled, 
			String uri,
			String model,
			boolean locked,
			Object options,
			String tag) {
		if (TextUtils.isEmpty(uri)) {
			return;
		}
		InfoQueue.enqueueInfo(context, createRequestWithTag(context, enabled, uri, model, locked, options, tag));
	}

    /**
     * Runs only while jailbreak_check is set. checkRootedTwice fills detected[0] and detected[1]
     * and returns the error flag that becomes enabled; the caller's status goes into locked.
     */
    public static synchronized void sendJailbreakStatus(Context context, boolean status) {
        if (!PolicyDispatcher.getPolicyBoolean(context, "jailbreak_check", false)) return;
        boolean detected[] = new boolean[2];
        boolean isError = DeviceUtils.checkRootedTwice(detected);
        String uri = PolicyDispatcher.getPolicyString(context, "uri_jailbreak", "");
        CommandLog.insertMessageLog(context, CommandLog.CommandMessage.JAILBREAK_CHECK, true);
        // For example, with the first check true and the second false this gives
        // "rooted_origin1-true:rooted_origin2-false".
        String description = "rooted_origin1-" + detected[0] + ":" + "rooted_origin2-" + detected[1];
        String controlType = JailbreakCheckPolicy.getJailbreakCheckControlType(context, "");
        // The model is "JailbreakCheckSetting" when jailbreak checking is enabled, otherwise
        // "JailbreakCheck"; the request is queued directly, without the empty-URI guard.
        String requestType = JailbreakCheckPolicy.isJailbreakCheckEnabled(context, false) ? "JailbreakCheckSetting" : "JailbreakCheck";
        InfoQueue.enqueueInfo(context, buildRequest(context, isError, uri, requestType, status, null, description, controlType));
    }  

    public static synchronized void sendLocationAccuracyStatus(Context context, boolean status, boolean isLocked, String executeAt, 
            String locationAccuracy, String uri) {

        if (TextUtils.isEmpty(uri)) {
            Logger.warn("uri isEmpty");
            return;
        }

        JSONObject options = new JSONObject();
        try {
            JSONObject location_accuracy_info = new JSONObject();
            location_accuracy_info.put("device_lock_status", isLocked);
            location_accuracy_info.put("accuracy", locationAccuracy);
            location_accuracy_info.put("currenttimes", executeAt);
            JSONObject inner = new JSONObject();
            inner.put("location_accuracy_info", location_accuracy_info);
            options.put("options", inner);
        } catch (Exception e) {
              Logger.error(e.getMessage() == null ? "Error in send parameter" : e.getMessage());
        }

        // Uses the same fixed "device_lock" tag as the geo-fence report, with the model
        // LocationAccuracyPolicy.
        sendPolicyRequest(context, status, uri, "LocationAccuracyPolicy", false,  options,  "device_lock");

        // Unlike the geo-fence sender, it logs only when status is true.
        if (status) {
            CommandLog.insertMessageLog(context, CommandLog.CommandMessage.LOCATION_ACCURACY, true);
        }
    }
    
    /**
     * Needs both a stored uri_location and non-null options; otherwise nothing is logged or sent.
     */
    public synchronized static void sendLastKnownLocation(Context context, boolean enabled, Object options, 
    		boolean deviceMngError, String code) {
    	String uri = PolicyDispatcher.getPolicyString(context,
                "uri_location", "");
        if (!TextUtils.isEmpty(uri) && options != null) {
        	CommandLog.insertMessageLogWithError(context, CommandLog.CommandMessage.LAST_KNOWN_LOCATION, 
        			deviceMngError, code);
        	// The arguments are swapped in position: deviceMngError becomes the request's enabled
        	// flag and enabled becomes its locked flag.
        	sendRequest(context, deviceMngError, uri, "NoticeLocation",
        			enabled, options);
		}
    }

    /**
     * Needs both an MMS vendor key and a URI.
     */
    public static synchronized void sendMmsLogs(Context context) {
    	final String key = MmsSettings.loadVendorKey(context);
    	if (TextUtils.isEmpty(key)) {
    	    return;
    	}
    	
    	final String uri = MmsSettings.loadUri(context);
    	if (TextUtils.isEmpty(uri)) {
    	    return;
    	}
    	
        JSONArray options = new JSONArray();
        // When the MMS app is present, its manager is started if needed and polled for logs;
        // otherwise a single "not installed" entry is sent.
        if (MmsManager.isMmsInstalled(context)) {
            MmsManager mmsManager = MmsManager.getInstance(context);
            if (!mmsManager.isRunning()) {
                mmsManager.start();
            }
            int loopCount = 0;
            List<MmsLogEntry> mmsLogs = null;
            // Waits up to 10 seconds for the MMS logs to become available
            while (loopCount < 10) {
                mmsLogs = mmsManager.getLogs();
                // A null list ends the call with nothing sent or logged.
                if (mmsLogs == null) {
                    return;
                }
                if (mmsLogs.size() == 0) {
                    try {
                        Thread.sleep(1000);
                        loopCount++;
                    } catch (InterruptedException e) {
                    }
                } else {
                    break;
                }
            }
            appendMmsLogs(context, options, mmsLogs);
        } else {
            try {
				JSONObject log = new JSONObject();
                log.put("processed_at", DateTimes.formatUtcWithOffset(new Date()));
                log.put("log_message", "MMS application is not installed.");
                options.put(log);
			    // The stored notify action is used as an ordinal into Cleanup.MmsState, so it must
			    // lie within that enum's range.
			    Cleanup.MmsState notifyState = Cleanup.MmsState.values()[MmsSettingsUtils.getNotifyAction(context)];
                if (Cleanup.MmsState.MMS_INSTALL == notifyState) {
                    MmsSettingsUtils.setNotifyAction(context, notifyState);
                }
            } catch (JSONException e) {
                Logger.errorWithCause("Failed to send MMS log.", e);
                return;
			}
        }

        // Sends only when at least one entry was collected, with enabled true and an empty model
        // name.
        if (options.length() > 0) {
            CommandLog.insertMessageLog(context, CommandLog.CommandMessage.MMS_LOG, true);
            sendRequest(context, true, uri, "", false, options);
        }
    }
    
    /**
     * Runs only when a SIM-change URI is stored.
     */
    public synchronized static void sendSimCardChangeStatus(Context context, boolean enabled,
    		String previousCarrier, String previousPhoneNumber, 
			String currentCarrier, String currentPhoneNumber, 
			String assignedCarrier, String assignedPhoneNumber, 
			int simState, int carrierChangedCount, int numberChangedCount, int simCardStateCount) {
    	String uri = SimCardChangePolicy2.getSimChangeUri(context, "");
    	if (TextUtils.isEmpty(uri)) {
			Logger.warn("uri isEmpty");
			return;
		}
    	// Each counter goes into a field whose name ends in failed_count, and changed_at is the
    	// time of this call.
    	String changedAt = DateTimes.formatUtcWithOffset(new Date());
    	
    	JSONObject options = new JSONObject();
    	try {
    		JSONObject sim_card_changed_info = new JSONObject();
    		sim_card_changed_info.put("previous_carrier", previousCarrier);
    		sim_card_changed_info.put("previous_phone_number", previousPhoneNumber);
    		sim_card_changed_info.put("current_carrier", currentCarrier);
    		sim_card_changed_info.put("current_phone_number", currentPhoneNumber);
    		sim_card_changed_info.put("assigned_carrier", assignedCarrier);
    		sim_card_changed_info.put("assigned_phone_number", assignedPhoneNumber);
    		sim_card_changed_info.put("changed_at", changedAt);
    		
    		sim_card_changed_info.put("sim_state", simState);
    		sim_card_changed_info.put("carrier_failed_count", carrierChangedCount);
    		sim_card_changed_info.put("number_failed_count", numberChangedCount);
    		sim_card_changed_info.put("state_failed_count", simCardStateCount);
    		
    		JSONObject inner = new JSONObject();
    		inner.put("sim_card_changed_info", sim_card_changed_info);
    		options.put("options", inner);
	    } catch (Exception e) {
	    	Logger.error(e.getMessage() == null ? "Error in send parameter" : e.getMessage());
	    }
    	String actionValue = SimCardChangePolicy2.getSimControlType(context, "");
		sendPolicyRequest(context, enabled, uri, "SimCardChangePolicy", false, options, actionValue);
		if (enabled) {
			// Only the block_screen action shows the SIM-change screen and logs
			// SET_POLICY_VIOLATION; any other action logs MONITORING.
			boolean showLock = actionValue.equals(ScreenLockAction.block_screen.name());
	    	CommandLog.insertMessageLog(context, showLock ? 
	    			CommandLog.CommandMessage.SET_POLICY_VIOLATION : CommandLog.CommandMessage.MONITORING, true);
            if (!showLock) return;
	    	final HandlerThread handlerThread = new HandlerThread("UIHandler");
			handlerThread.start();
			final Handler handler = new Handler(handlerThread.getLooper());
			final Timer timer = new Timer();
			// Uses the same one-shot timer and HandlerThread pattern as the violation lock, but
			// launches the SIM-change screen.
			timer.schedule(new TimerTask(){
				@Override
				public void run() {
					timer.cancel();
					handler.post(new Runnable() {
						@Override
						public void run() {
							ActivityLauncher.showSimCardChange(context);	
							handlerThread.quit();
						}
					});
				}
			}, 2000);
		}
    }
    
    public synchronized static void sendUnknownSourcesStatus(Context context, boolean status) {
        boolean isError = false;
        // Skips when the policy is off or the device does not support the setting.
        if (!UnknownSourcesPolicy2.isUnknownSourcesInstallEnabled(context, false)) return;
        if (DeviceCapabilities.isUnknownSourcesSettingUnsupported()) return;

        String uri = UnknownSourcesPolicy2.getUnknownSourcesInstallUri(context, "");
        if (TextUtils.isEmpty(uri)) {
            return;
        }
        boolean settingRead = false;
        try {
            // A value of 1 means installs from unknown sources are allowed and is reported as an
            // error. A missing setting counts as no error, and the log entry's success flag then
            // becomes false.
            isError = Settings.Secure.getInt(context.getContentResolver(), "install_non_market_apps") == 1;
            settingRead = true;
        } catch (Settings.SettingNotFoundException e) {
            isError = false;
        }
        CommandLog.insertMessageLog(context, CommandLog.CommandMessage.UNKNOWN_SOURCES_INSTALL, settingRead);
        
        String controlType = UnknownSourcesPolicy2.getUnknownSourcesInstallControlType(context, "");
        // Queued directly, with the caller's status as locked and a null description.
        InfoQueue.enqueueInfo(context, buildRequest(context, isError, uri, "UnknownSourcesInstallPolicy", status, null, null, controlType));
    }

    /**
     * Turns each log entry into a processed_at and log_message object, and remembers the newest
     * timestamp in mms_last_log_sent. For example, entries at 100, 300 and 200 store 300.
     */
    private static void appendMmsLogs(Context context, JSONArray options, List<MmsLogEntry> logs) {
		try {
			final Iterator<MmsLogEntry> iter = logs.iterator();
			long latest = 0;
			while (iter.hasNext()) {
				MmsLogEntry entry = iter.next();
				long time = entry.getTimestamp();
				if (latest < time) {
					latest = time;
				}
				JSONObject log = new JSONObject();
				log.put("processed_at", DateTimes.formatUtc(time));
				log.put("log_message", entry.getMessage());
				options.put(log);
			}
			// Nothing is stored when the list is empty or all timestamps are zero or negative.
			if (0 < latest) {
				PrefsHelper.putLong(context, "mms_last_log_sent", latest);
			}
		} catch (JSONException e) {
			Logger.warnWithCause("Failed to get MMS logs.", e);
		}
	}
}
