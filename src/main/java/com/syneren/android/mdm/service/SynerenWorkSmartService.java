package com.syneren.android.mdm.service;

import android.content.Intent;
import android.text.TextUtils;

import com.syneren.android.mdm.control.ControlServiceClient;

import com.syneren.android.mdm.syneren.WorkSmartManager;

import app.util.Logger;

/**
 * Dispatches WorkSmart API calls by intent action.
 */
public class SynerenWorkSmartService extends IntentServiceBase {
    public SynerenWorkSmartService() {
        super(SynerenWorkSmartService.class.getSimpleName());
    }

	@Override
	protected void handleWork(Intent intent) {
		Logger.info(" --- Work Smart API ---");
		Logger.info(" --- Process Start ---");

		// A null intent or empty action returns before the "Process End" log line.
		if (intent == null) {
			return;
		}
		final String action = intent.getAction();
		if (TextUtils.isEmpty(action)) {
			Logger.debug("action empty. exit.");
			return;
		}

		if (action.equals("com.syneren.android.mdm.CALL_WORK_SMART_API")) {
			Logger.debug("call Work Smart");
			WorkSmartManager.getInstance().fetchWorkSmart(this);
		} else if (action.equals("com.syneren.android.mdm.CALL_USAGE_REQUESTS_API")) {
			Logger.debug("call Usage Requests");
			WorkSmartManager.getInstance().sendUsageRequest(this);
            // The UPDATE_INFO broadcast is sent only when ControlServiceClient reports that an
            // update is required.
            if (ControlServiceClient.isUpdateRequired(this)) {
                Intent revIntent = new Intent("com.syneren.android.mdm.UPDATE_INFO");
                revIntent.putExtra("UPDATE_WORKSMART_SETTINGS", true);
                sendBroadcast(revIntent);
            }
		} else {
			Logger.debug("none intent action.");
		}
		Logger.info(" --- Process End ---");
	}
}
