/*
 * Thin wrappers over LocalBroadcastManager that send action-only intents inside the app process
 * and register or unregister receivers. sendBroadcast attaches no extras, so receivers can react
 * only to the action. A receiver added through register or registerAction stays registered until
 * the same instance is passed to unregister.
 */
package app.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public abstract class LocalBroadcasts {
    public static void sendBroadcast(Context context, String action) {
        Intent i = new Intent(action);
        LocalBroadcastManager lm = LocalBroadcastManager.getInstance(context);
        lm.sendBroadcast(i);
    }

    public static void register(Context context, BroadcastReceiver receiver, IntentFilter intentFilter) {
        LocalBroadcastManager lm = LocalBroadcastManager.getInstance(context);
        lm.registerReceiver(receiver, intentFilter);
    }

    /**
     * Shortcut for a filter that matches a single action, with no categories or data.
     */
    public static void registerAction(Context context, BroadcastReceiver receiver, String action) {
        IntentFilter intentFilter = new IntentFilter(action);
        LocalBroadcastManager lm = LocalBroadcastManager.getInstance(context);
        lm.registerReceiver(receiver, intentFilter);
    }

    /**
     * A null receiver is ignored, so callers may unregister a receiver that was never created.
     */
    public static void unregister(Context context, BroadcastReceiver receiver) {
        if (receiver != null) {
            LocalBroadcastManager lm = LocalBroadcastManager.getInstance(context);
            lm.unregisterReceiver(receiver);
        }
    }
}
