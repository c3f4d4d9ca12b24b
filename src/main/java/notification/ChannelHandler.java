package notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import com.syneren.android.mdm.R;

/**
 * Creates the app's notification channels (Android O and later). The channel id is the ChannelId
 * constant's name.
 */
public class ChannelHandler {

    /**
     * The app's channels, each with its user-visible name and importance.
     */
    public enum ChannelId {
        SYNEREN_CHANNEL_ID_FOR_FOREGROUND_SERVICE(R.string.notification_channel_foreground_service, NotificationManager.IMPORTANCE_LOW),
        SYNEREN_CHANNEL_ID_FOR_FOREGROUND_INTENT_SERVICE(R.string.notification_channel_foreground_intent_service, NotificationManager.IMPORTANCE_LOW),
        SYNEREN_CHANNEL_ID_FOR_WARNING(R.string.notification_channel_warning, NotificationManager.IMPORTANCE_DEFAULT),
        SYNEREN_CHANNEL_ID_FOR_IMPORTANT_NOTICES(R.string.notification_channel_important_notices, NotificationManager.IMPORTANCE_HIGH),
        SYNEREN_CHANNEL_ID_FOR_MESSAGE(R.string.notification_channel_message, NotificationManager.IMPORTANCE_HIGH);

        private final int nameRes;
        private final int importance;

        ChannelId(int nameRes, int importance) {
            this.nameRes = nameRes;
            this.importance = importance;
        }
    }

    private static ChannelHandler instance;

    private final Context context;

    private ChannelHandler(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ChannelHandler getInstance(Context context) {
        if (instance == null) {
            instance = new ChannelHandler(context);
        }
        return instance;
    }

    /**
     * Creates the channel; creating an existing channel again only updates its name.
     */
    public void createChannel(ChannelId channelId) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = new NotificationChannel(channelId.name(),
                context.getString(channelId.nameRes), channelId.importance);
        manager.createNotificationChannel(channel);
    }
}
