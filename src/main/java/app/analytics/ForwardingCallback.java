package app.analytics;

import logging.Logger2;
import reflect.PushManager;

/**
 * Relays push callbacks to the Logger2; with a null delegate every callback is dropped, and
 * notifyBody is never forwarded.
 */
public class ForwardingCallback implements PushManager.PushListener {
    private final Logger2 delegate;

    public ForwardingCallback(Logger2 delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onCallback(String urn, String dataPayload, String notifyBody) {
        if (delegate != null) {
            delegate.handleCallback(urn, dataPayload);
        }
    }

    @Override
    public void onForced(String message) {
        if (delegate != null) {
            delegate.handleForced(message);
        }
    }

}
