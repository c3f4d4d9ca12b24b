// Stand-in for the connection of play-services-cloud-messaging's MessengerIpcClient, which the
// library keeps non-public. It binds to Google Play services' registration service, queues requests
// until the service connects, hands them to RequestSender, matches replies to pending requests by
// id and unbinds when nothing is left. States: 0 idle, 1 binding, 2 connected, 3 unbinding, 4 dead;
// a dead connection takes no more requests, and MessengerIpcClient then makes a new one.
package app.messaging;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.util.SparseArray;

import com.google.android.gms.common.stats.ConnectionTracker;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.concurrent.TimeUnit;

final class MessengerConnection implements ServiceConnection {
    int state = 0;
    final Messenger replyMessenger = new Messenger(new Handler(Looper.getMainLooper(), this::onReply));
    RemoteMessenger remoteMessenger;
    final Queue<IpcRequest> queue = new ArrayDeque<>();
    final SparseArray<IpcRequest> pending = new SparseArray<>();
    final MessengerIpcClient client;

    MessengerConnection(MessengerIpcClient client) {
        this.client = client;
    }

    synchronized boolean enqueue(IpcRequest request) {
        switch (state) {
            case 0:
                queue.add(request);
                state = 1;
                Intent intent = new Intent("com.google.android.c2dm.intent.REGISTER")
                        .setPackage("com.google.android.gms");
                if (!ConnectionTracker.getInstance().bindService(client.context, intent, this,
                        Context.BIND_AUTO_CREATE)) {
                    fail(0, "Unable to bind to service");
                } else {
                    client.executor.schedule(this::onBindTimeout, 30, TimeUnit.SECONDS);
                }
                return true;
            case 1:
                queue.add(request);
                return true;
            case 2:
                queue.add(request);
                startSending();
                return true;
            default:
                return false;
        }
    }

    void startSending() {
        client.executor.execute(new RequestSender(this));
    }

    synchronized void closeIfIdle() {
        if (state == 2 && queue.isEmpty() && pending.size() == 0) {
            state = 3;
            ConnectionTracker.getInstance().unbindServiceSafe(client.context, this);
        }
    }

    synchronized void fail(int errorCode, String message) {
        if (state == 1 || state == 2) {
            state = 4;
            ConnectionTracker.getInstance().unbindServiceSafe(client.context, this);
            RequestFailedException error = new RequestFailedException(errorCode, message);
            for (IpcRequest request : queue) {
                request.fail(error);
            }
            queue.clear();
            for (int i = 0; i < pending.size(); i++) {
                pending.valueAt(i).fail(error);
            }
            pending.clear();
        } else if (state == 3) {
            state = 4;
        }
    }

    synchronized void onTimeout(int id) {
        IpcRequest request = pending.get(id);
        if (request != null) {
            pending.remove(id);
            request.fail(new RequestFailedException(3, "Timed out waiting for response"));
            closeIfIdle();
        }
    }

    private synchronized void onBindTimeout() {
        if (state == 1) {
            fail(1, "Timed out while binding");
        }
    }

    private boolean onReply(Message message) {
        IpcRequest request;
        synchronized (this) {
            request = pending.get(message.arg1);
            if (request == null) {
                return true;
            }
            pending.remove(message.arg1);
            closeIfIdle();
        }
        Bundle data = message.getData();
        if (data.getBoolean("unsupported", false)) {
            request.fail(new RequestFailedException(4, "Not supported by GmsCore"));
        } else {
            request.handleResponse(data);
        }
        return true;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        client.executor.execute(new ServiceConnectedTask(this, binder));
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        client.executor.execute(new DisconnectTask(this));
    }
}
