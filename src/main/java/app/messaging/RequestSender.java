/*
 * Drains a connection's queue, sending each request to the remote Messenger. Under the connection
 * lock it takes one request, records it in pending by id and schedules a 30-second timeout. The
 * Message is built and sent outside the lock. It stops when the state differs from the value
 * ServiceConnectedTask sets on connect, or when the queue is empty, after calling closeIfIdle.
 */
package app.messaging;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import java.util.concurrent.TimeUnit;

final class RequestSender implements Runnable {
    private final MessengerConnection connection;

    RequestSender(MessengerConnection connection) {
        this.connection = connection;
    }

    @Override
    public final void run() {
        MessengerConnection connection = this.connection;
        while (true) {
            IpcRequest request;
            synchronized (connection) {
                if (connection.state != 2) {
                    return;
                }
                if (connection.queue.isEmpty()) {
                    connection.closeIfIdle();
                    return;
                }
                request = (IpcRequest) connection.queue.poll();
                // The request is tracked by id before the message leaves, and its timeout is
                // scheduled whether or not an answer comes.
                connection.pending.put(request.id, request);
                connection.client.executor.schedule(new RequestTimeoutTask(connection, request), 30, TimeUnit.SECONDS);
            }
            if (Log.isLoggable("MessengerIpcClient", 3)) {
                String requestText = String.valueOf(request);
                Log.d("MessengerIpcClient", new StringBuilder(requestText.length() + 8).append("Sending ").append(requestText).toString());
            }
            Context context = connection.client.context;
            Messenger messenger = connection.replyMessenger;
            Message message = Message.obtain();
            message.what = request.what;
            message.arg1 = request.id;
            message.replyTo = messenger;
            // The payload wraps the request data with the oneWay flag and this app's package name;
            // arg1 carries the id.
            Bundle bundle = new Bundle();
            bundle.putBoolean("oneWay", request.isOneWay());
            bundle.putString("pkg", context.getPackageName());
            bundle.putBundle("data", request.data);
            message.setData(bundle);
            try {
                connection.remoteMessenger.send(message);
            } catch (RemoteException e) {
                // A failed send fails the connection; the loop then re-checks the state under the
                // lock.
                connection.fail(2, e.getMessage());
            }
        }
    }
}
