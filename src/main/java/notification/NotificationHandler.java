package notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

/**
 * Posts and cancels the app's notifications. Each Importance has its own channel on Android O and
 * later; show posts quietly, showImportant also alerts (sound, vibration, lights).
 */
public class NotificationHandler {

    public enum Importance {
        WARNING(ChannelHandler.ChannelId.SYNEREN_CHANNEL_ID_FOR_WARNING),
        IMPORTANT_NOTICES(ChannelHandler.ChannelId.SYNEREN_CHANNEL_ID_FOR_IMPORTANT_NOTICES),
        MESSAGE(ChannelHandler.ChannelId.SYNEREN_CHANNEL_ID_FOR_MESSAGE);

        private final ChannelHandler.ChannelId channelId;

        Importance(ChannelHandler.ChannelId channelId) {
            this.channelId = channelId;
        }
    }

    private static NotificationHandler instance;

    private final Context context;

    private NotificationHandler(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized NotificationHandler getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationHandler(context);
        }
        return instance;
    }

    public void show(int id, Importance importance, String title, String message, String subtext,
                     boolean isPriorityHigh, Intent intent) {
        post(id, importance, title, message, subtext, isPriorityHigh, intent, false);
    }

    public void showImportant(int id, Importance importance, String title, String message, String subtext,
                              boolean isPriorityHigh, Intent intent) {
        post(id, importance, title, message, subtext, isPriorityHigh, intent, true);
    }

    public void cancel(int id) {
        getManager().cancel(id);
    }

    private NotificationManager getManager() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void post(int id, Importance importance, String title, String message, String subtext,
                      boolean isPriorityHigh, Intent intent, boolean alert) {
        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ChannelHandler.getInstance(context).createChannel(importance.channelId);
            builder = new NotificationCompat.Builder(context, importance.channelId.name());
        } else {
            builder = new NotificationCompat.Builder(context);
        }
        builder.setSmallIcon(android.R.drawable.ic_dialog_info);
        builder.setContentTitle(title);
        builder.setContentText(message);
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
        if (!TextUtils.isEmpty(subtext)) {
            builder.setSubText(subtext);
        }
        builder.setAutoCancel(true);
        builder.setPriority(isPriorityHigh ? NotificationCompat.PRIORITY_HIGH : NotificationCompat.PRIORITY_DEFAULT);
        if (alert) {
            builder.setDefaults(Notification.DEFAULT_ALL);
        }
        if (intent != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, id, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        getManager().notify(id, builder.build());
    }
}
