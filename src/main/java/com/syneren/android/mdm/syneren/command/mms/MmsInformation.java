/*
 * Reports MMS status as JSON. After checking that MMS is installed, it registers a one-shot
 * listener on the shared MmsManager and starts the manager. When start completes successfully, the
 * listener reads the status and answers with a JSON of install state, versions, scan and update
 * flags and both schedules; otherwise it answers with a failure. The answer therefore arrives
 * asynchronously, after execute has returned.
 */
package com.syneren.android.mdm.syneren.command.mms;

import android.content.Context;

import com.syneren.android.mdm.syneren.MmsManager;
import com.syneren.android.mdm.syneren.addplug.Query;
import com.syneren.android.mdm.syneren.addplug.Result;
import com.syneren.android.mdm.syneren.command.BaseCommand;

import app.util.Logger;

import app.mms.MmsSchedule;
import app.mms.MmsStatus;

import org.json.JSONException;
import org.json.JSONObject;

public class MmsInformation extends BaseCommand {
    public MmsInformation(Context context) {
        super(context);
    }

    @Override
    public void execute(final Query query, final CallBackListener listener) {
        // Without an installed MMS, no listener is registered and the manager is never started.
        if (!MmsManager.isMmsInstalled(context)) {
            listener.onResult(Result.Builder.makeFailedResult(query, "mms doesn't exist"));
            return;
        }

        final MmsManager mmsManager = MmsManager.getInstance(context);
        // Registered before start, so the completion callback has a receiver when start
        // finishes.
        mmsManager.setListener(new MmsManager.MmsListener() {
            @Override
            public void onComplete(boolean ret, String msg) {
                // Removing itself first keeps this listener from answering again on a later
                // completion of the shared manager.
                mmsManager.removeListener(this);
                if (ret) {
                    // Status is read only after start reports success, and the reply is built
                    // from it.
                    final JSONObject params = buildInfoJson(mmsManager.getStatus());
                    listener.onResult(Result.Builder.makeSuccessResult(query, params));
                } else {
                    listener.onResult(Result.Builder.makeFailedResult(query, "mms is not running"));
                }
            }

            // Builds a flat object plus two nested schedule objects, schedule_scan_settings and
            // definition_auto_update_settings, whose weekday and start-time keys share names and
            // differ only in the interval key.
            private JSONObject buildInfoJson(MmsStatus status) {
                final JSONObject json = new JSONObject();
                try {
                    json.put("mms_exists", status.isInstalled());
                    json.put("mms_version", status.getVersion());
                    json.put("definition_version", status.getSignatureVersion());
                    json.put("definition_last_updated_at", status.getLastUpdateTime());
                    json.put("realtime_scan_enable", status.isRealtimeScanEnabled());
                    json.put("schedule_scan_enable", status.isScheduleScanEnabled());

                    final MmsSchedule scanSchedule = status.getScanSchedule();
                    final JSONObject scanSchedJson = new JSONObject();
                    scanSchedJson.put("scan_interval", scanSchedule.getInterval());
                    scanSchedJson.put("interval_weekday", scanSchedule.getWeekday());
                    scanSchedJson.put("interval_start_time", scanSchedule.getStartTime());
                    json.put("schedule_scan_settings", scanSchedJson);

                    json.put("definition_auto_update_enable", status.isUpdateEnabled());
                    final MmsSchedule updateSchedule = status.getUpdateSchedule();
                    final JSONObject updateSchedJson = new JSONObject();
                    updateSchedJson.put("update_interval", updateSchedule.getInterval());
                    updateSchedJson.put("interval_weekday", updateSchedule.getWeekday());
                    updateSchedJson.put("interval_start_time", updateSchedule.getStartTime());
                    json.put("definition_auto_update_settings", updateSchedJson);

                } catch (JSONException e) {
                    // If any put throws, the keys added so far are kept, and the partial object is
                    // still returned and sent as a success.
                    Logger.warnWithCause("Failed to create MMS info.", e);
                }

                return json;
            }
        });
        // start is called last; its outcome reaches the listener registered above rather than
        // coming back as a return value.
        mmsManager.start();
    }
}
