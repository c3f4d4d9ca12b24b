/*
 * Process-wide singleton that sends Bundle requests to a remote service and returns one Task per
 * request. Each request gets a fresh id and joins the current MessengerConnection's queue. The
 * one-thread scheduled executor is also used by the connection to schedule request timeouts.
 */
package app.messaging;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import executors.ExecutorProvider;
import executors.ThreadFactoryHolder;

import com.google.android.gms.tasks.Task;

import com.google.android.gms.common.util.concurrent.NamedThreadFactory;

import java.util.concurrent.ScheduledExecutorService;

public final class MessengerIpcClient {
	private MessengerConnection connection = new MessengerConnection(this);
	final Context context;
	final ScheduledExecutorService executor;
	private int nextMessageId = 1;
	private static MessengerIpcClient instance;


	private MessengerIpcClient(Context context, ScheduledExecutorService executor) {
		this.executor = executor;
		this.context = context.getApplicationContext();
	}

	/**
	 * Synchronized so concurrent callers never get the same id; ids start at 1.
	 */
	private final synchronized int nextId() {
		return this.nextMessageId++;
	}

	/**
	 * Only the first caller's context is used; later calls return the same instance.
	 */
	public static synchronized MessengerIpcClient getInstance(Context context) {
		if (instance == null) {
			instance = new MessengerIpcClient(context, ExecutorProvider.getInstance().newScheduledExecutor(1, new NamedThreadFactory("MessengerIpcClient"), ThreadFactoryHolder.defaultPriority));
		}
		return instance;
	}

	private final synchronized Task enqueue(IpcRequest ipcReq) {
		if (Log.isLoggable("MessengerIpcClient", 3)) {
			String request = String.valueOf(ipcReq);
			Log.d("MessengerIpcClient", new StringBuilder(request.length() + 9)
					.append("Queueing ").append(request).toString());
		}
		// A connection that refuses the request is replaced by a new one, which then takes the
		// request.
		if (!this.connection.enqueue(ipcReq)) {
			this.connection = new MessengerConnection(this);
			this.connection.enqueue(ipcReq);
		}
		return ipcReq.task.getTask();
	}

	public final Task sendOneWay(int what, Bundle data) {
		return enqueue(new OneWayRequest(nextId(), 2, data));
	}

	public final Task sendWithReply(int what, Bundle data) {
		return enqueue(new ReplyRequest(nextId(), 1, data));
	}
}
