// Stand-in for the one-way request of play-services-cloud-messaging's MessengerIpcClient, which the
// library keeps non-public. The service's acknowledgement completes it with no value, unless the
// service says the call is unsupported.
package app.messaging;

import android.os.Bundle;

final class OneWayRequest extends IpcRequest {

    OneWayRequest(int id, int what, Bundle data) {
        super(id, what, data);
    }

    @Override
    boolean isOneWay() {
        return true;
    }

    @Override
    void handleResponse(Bundle data) {
        if (data.getBoolean("unsupported", false)) {
            fail(new RequestFailedException(4, "Service unavailable"));
        } else {
            complete(null);
        }
    }
}
