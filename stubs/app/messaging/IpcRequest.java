// Stand-in for the request base class of play-services-cloud-messaging's MessengerIpcClient, which
// the library keeps non-public (no class to point at). A request carries its id, message code and
// data, and settles its task once: with the reply, or with a RequestFailedException.
package app.messaging;

import android.os.Bundle;

import com.google.android.gms.tasks.TaskCompletionSource;

abstract class IpcRequest {
    final int id;
    final int what;
    final Bundle data;
    final TaskCompletionSource task = new TaskCompletionSource();

    IpcRequest(int id, int what, Bundle data) {
        this.id = id;
        this.what = what;
        this.data = data;
    }

    abstract boolean isOneWay();

    abstract void handleResponse(Bundle data);

    final void complete(Object result) {
        task.setResult(result);
    }

    final void fail(RequestFailedException error) {
        task.setException(error);
    }

    @Override
    public String toString() {
        return "Request { what=" + what + " id=" + id + " oneWay=" + isOneWay() + "}";
    }
}
