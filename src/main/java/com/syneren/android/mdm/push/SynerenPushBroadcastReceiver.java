/*
 * Wires up push handling: while PushManager reports it is not initialized, it initializes Firebase
 * and constructs a PushManager with an FCM registrar and a SynerenPushReceiver. Otherwise it only
 * replaces the listener on the existing instance.
 */
package com.syneren.android.mdm.push;

import android.content.Context;

import com.google.firebase.FirebaseApp;

import push.FcmRegistrar;

import reflect.PushManager;

public class SynerenPushBroadcastReceiver {
    public static void initPushWrapper(final Context context, PushManager.PushListener listener) {
        if (!PushManager.isInitialized()) {
            FirebaseApp.initializeApp(context);
            new PushManager(new FcmRegistrar(context),
                    new SynerenPushReceiver(context), listener);
        } else {
            PushManager.getInstance().setPushListener(listener);
        }
    }
}
