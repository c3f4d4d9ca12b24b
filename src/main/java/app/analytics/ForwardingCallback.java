package app.analytics;

import reflect.PushManager;
import setup.SetupCallback;

/**
 * Relays push callbacks to the SetupCallback; with a null delegate every callback is dropped, and
 * notifyBody is never forwarded.
 */
public class ForwardingCallback implements PushManager.PushListener {
    private final SetupCallback delegate;

    public ForwardingCallback(SetupCallback delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onCallback(String urn, String dataPayload, String notifyBody) {
        if (delegate != null) {
            delegate.onPushRegistered(urn, dataPayload);
        }
    }

    @Override
    public void onForced(String message) {
        if (delegate != null) {
            delegate.onPushRegistFailure(message);
        }
    }

}
