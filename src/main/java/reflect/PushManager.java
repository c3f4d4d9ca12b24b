package reflect;

import android.content.Intent;
import android.text.TextUtils;

import app.util.Logger;

/**
 * Holds the push provider (FCM), the receiver of push messages and the listener of the push
 * registration. The first instance built becomes the process-wide one; the static methods act on it
 * and do nothing before it exists.
 */
public class PushManager {

    /**
     * A push service the device registers with.
     */
    public interface PushProvider {
        String getRegistrationId();

        void saveRegistrationId(String registrationId);

        /**
         * Starts the registration. The token is handed back through onToken or onTokenError.
         */
        void register();

        String getProviderName();

        void onRegistrationId(String registrationId);

        String getToken();

        void onError(String message);
    }

    /**
     * Receives push messages.
     */
    public interface PushMessageListener {
        void onMessage(Intent intent);

        void onError(String errorId);
    }

    /**
     * Told the outcome of a registration: the provider name and token, or an error message.
     */
    public interface PushListener {
        void onCallback(String type, String id, String body);

        void onForced(String message);
    }

    private static PushManager instance;

    private final PushProvider provider;
    private final PushMessageListener messageListener;
    private PushListener pushListener;

    public PushManager(PushProvider provider, PushMessageListener messageListener, PushListener listener) {
        this.provider = provider;
        this.messageListener = messageListener;
        this.pushListener = listener;
        synchronized (PushManager.class) {
            if (instance == null) {
                instance = this;
            }
        }
    }

    public static synchronized boolean isInitialized() {
        return instance != null;
    }

    public static synchronized PushManager getInstance() {
        return instance;
    }

    public void setPushListener(PushListener listener) {
        this.pushListener = listener;
    }

    /**
     * Asks the provider for a token.
     */
    public static void registerPush() {
        PushManager manager = getInstance();
        if (manager == null) {
            Logger.error("PushManager is not initialized.");
            return;
        }
        manager.provider.register();
    }

    /**
     * The provider obtained a token.
     */
    public static void onToken(String token) {
        PushManager manager = getInstance();
        if (manager == null) {
            return;
        }
        manager.provider.onRegistrationId(token);
        PushListener listener = manager.pushListener;
        if (listener != null) {
            listener.onCallback(manager.provider.getProviderName(), token, null);
        }
    }

    /**
     * The provider could not obtain a token.
     */
    public static void onTokenError(String message) {
        PushManager manager = getInstance();
        if (manager == null) {
            return;
        }
        manager.provider.onError(message);
        PushListener listener = manager.pushListener;
        if (listener != null) {
            listener.onForced(message);
        }
    }

    /**
     * The push service issued a new token; it is saved as the registration id.
     */
    public static void updateToken(String token) {
        PushManager manager = getInstance();
        if (manager == null) {
            return;
        }
        manager.provider.saveRegistrationId(token);
        manager.provider.onRegistrationId(token);
    }

    /**
     * Hands a received push to the message listener.
     */
    public static void dispatchMessage(Intent intent) {
        PushManager manager = getInstance();
        if (manager == null || manager.messageListener == null) {
            Logger.error("PushManager is not initialized; push message dropped.");
            return;
        }
        manager.messageListener.onMessage(intent);
    }

    /**
     * The provider's name, or "NONE" without a provider.
     */
    public static String getPushType() {
        PushManager manager = getInstance();
        if (manager == null) {
            return "NONE";
        }
        return manager.provider.getProviderName();
    }

    /**
     * The push type the server can reach the device by: the provider's name once it has a token,
     * otherwise "NONE".
     */
    public static String getPushStatus() {
        PushManager manager = getInstance();
        if (manager == null || TextUtils.isEmpty(manager.provider.getToken())) {
            return "NONE";
        }
        return manager.provider.getProviderName();
    }
}
