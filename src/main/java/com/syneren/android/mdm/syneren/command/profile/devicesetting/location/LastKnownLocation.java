package com.syneren.android.mdm.syneren.command.profile.devicesetting.location;

import android.content.Context;
import android.content.Intent;

import com.syneren.android.mdm.service.ServiceLauncher;
import com.syneren.android.mdm.service.SynerenLocationListenerService;
import com.syneren.android.mdm.syneren.addplug.ProfileContentItem;
import com.syneren.android.mdm.syneren.command.profile.AbstractProfileCommand;
import com.syneren.android.mdm.syneren.command.profile.ProfileStatusUpdater;

import app.util.Logger;
import app.util.PrefsHelper;

import policy.IntervalSchedule;
import policy.LastKnownLocationPolicy;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 位置情報の取得を設定します。
 * Legacy device-setting item of the location check: {status, uri, notice_interval (1 fixed
 * interval, 2 fixed times, 3 on move), notice_start, notice_end, interval_time,
 * interval_weekday_cycle, fixed_times, interval_weekday_fixed}. The values go to the plain
 * location_* prefs that PolicyDispatcher reads, the on/off flag and the notice interval also to
 * LastKnownLocationPolicy, and SynerenLocationListenerService is started or stopped to match.
 */
public class LastKnownLocation extends AbstractProfileCommand {

    /**
     * Action of the intent that ServiceLauncher.startLocationService sends to
     * SynerenLocationListenerService.
     */
    public static final String ACTION_START_LOCATION = "com.syneren.android.mdm.START_LOCATION";

    public LastKnownLocation(Context context) {
        super(context);
    }

    @Override
    public void exec(ProfileContentItem item) {
        try {
            JSONObject jsonParam = new JSONObject(item.getParam());
            // A missing or non-boolean "status" gives false, so the location check is turned off.
            if (jsonParam.optBoolean("status")) {
                Logger.debug("Start LastKnownLocation.");
                int noticeInterval = jsonParam.optInt("notice_interval", 1);
                PrefsHelper.putBoolean(context, "location_check", true);
                // ServiceLauncher, the monitor services and LocationStateReceiver read these two
                // through LastKnownLocationPolicy.
                LastKnownLocationPolicy.setLocationEnabled(context, true);
                LastKnownLocationPolicy.setNoticeInterval(context, noticeInterval);
                PrefsHelper.putString(context, "uri_location", jsonParam.optString("uri"));
                PrefsHelper.putInt(context, "location_notice_interval", noticeInterval);
                PrefsHelper.putString(context, "location_notice_start",
                        IntervalSchedule.getNoticeStart(jsonParam));
                PrefsHelper.putString(context, "location_notice_end",
                        IntervalSchedule.getNoticeEnd(jsonParam));
                PrefsHelper.putString(context, "location_interval_time",
                        IntervalSchedule.getIntervalTime(jsonParam));
                // The lists are stored comma-separated, the form the information screens split.
                PrefsHelper.putString(context, "location_interval_weekday_cycle",
                        joinValues(IntervalSchedule.getIntervalWeekdayCycle(jsonParam)));
                PrefsHelper.putString(context, "location_fixed_times",
                        joinValues(IntervalSchedule.getFixedTimes(jsonParam)));
                PrefsHelper.putString(context, "location_interval_weekday_fixed",
                        joinValues(IntervalSchedule.getIntervalWeekdayFixed(jsonParam)));

                ServiceLauncher.startLocationService(context);
            } else {
                Logger.debug("Stop LastKnownLocation.");
                clearSettings();
                stopLocationService();
            }

            ProfileStatusUpdater.markSucceeded(item);

        } catch (JSONException e) {
            ProfileStatusUpdater.failWithMessage(item, e.getMessage());
        }
    }

    @Override
    public void reset() {
        clearSettings();
        stopLocationService();
    }

    private void clearSettings() {
        PrefsHelper.putBoolean(context, "location_check", false);
        LastKnownLocationPolicy.setLocationEnabled(context, false);
        LastKnownLocationPolicy.setNoticeInterval(context, 1);
        PrefsHelper.putString(context, "uri_location", "");
        PrefsHelper.putInt(context, "location_notice_interval", 1);
        PrefsHelper.putString(context, "location_notice_start", "");
        PrefsHelper.putString(context, "location_notice_end", "");
        PrefsHelper.putString(context, "location_interval_time", "");
        PrefsHelper.putString(context, "location_interval_weekday_cycle", "");
        PrefsHelper.putString(context, "location_fixed_times", "");
        PrefsHelper.putString(context, "location_interval_weekday_fixed", "");
    }

    private void stopLocationService() {
        context.stopService(new Intent(context, SynerenLocationListenerService.class));
    }

    /**
     * Joins the entries with ",", for example [0,2] gives "0,2" and ["08:00","12:00"] gives
     * "08:00,12:00". A missing list gives "".
     */
    private static String joinValues(JSONArray values) {
        if (values == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.length(); i++) {
            if (i > 0) {
                sb.append(",");
            }
            sb.append(values.optString(i));
        }
        return sb.toString();
    }
}
