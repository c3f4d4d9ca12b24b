/*
 * Firebase messaging entry point. A received message is only logged and then signalled to
 * PushManager with a null intent, so its data is not passed on. A new token is handed to
 * PushManager and, once setup is complete, reported to the server when it differs from the
 * registration ID stored earlier.
 */
package com.syneren.android.mdm.push.fcm;

import android.text.TextUtils;

import com.syneren.android.mdm.syneren.SynerenApiClient;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import app.prefs.SharedPreferences2;

import reflect.PushManager;

import app.util.Logger;

public class SynerenFCMService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (remoteMessage.getData().size() > 0) {
            Logger.debug("Message data payload: " + remoteMessage.getData());
        }

        if (remoteMessage.getNotification() != null) {
            Logger.debug("Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

        PushManager.dispatchMessage(null);
    }

    @Override
    public void onDeletedMessages() {
    }

    @Override
    public void onNewToken(String token) {
        // Read before updateToken runs, so the comparison below uses the ID stored before this
        // token arrived.
        String preRegToken = (String) SharedPreferences2.getPreference(this, "deviceRegistrationID", "");
        if (!TextUtils.isEmpty(token)) {
            PushManager.updateToken(token);
        }
        boolean isSetupCompleted = (Boolean) SharedPreferences2.getPreference(this, "setup_complete", Boolean.FALSE);
        // The server is contacted only when setup is done, both IDs are non-empty and they differ,
        // so an empty stored ID skips reporting. A failure is logged and not retried here.
        if (isSetupCompleted && !TextUtils.isEmpty(preRegToken)
                && !TextUtils.isEmpty(token) && !preRegToken.equals(token)) {
            try {
                SynerenApiClient client = new SynerenApiClient(this);
                client.sendPushRegistration(PushManager.getPushType(), token);
            } catch (Exception e) {
                Logger.error(e.getMessage());
            }
        }
    }
}
