/*
 * Handles a new service binding under the connection lock. It wraps the binder in a
 * RemoteMessenger, sets the state that RequestSender requires and starts sending. A null binder,
 * or a RemoteException while wrapping, fails the connection with code 0 instead.
 */
package app.messaging;

import android.os.IBinder;
import android.os.RemoteException;

final class ServiceConnectedTask implements Runnable {
	private final MessengerConnection connection;
	private final IBinder binder;

	ServiceConnectedTask(MessengerConnection connection, IBinder binder) {
		this.connection = connection;
		this.binder = binder;
	}

	@Override
	public final void run() {
		MessengerConnection connection = this.connection;
		IBinder binder = this.binder;
		synchronized (connection) {
			if (binder != null) {
				try {
					connection.remoteMessenger = new RemoteMessenger(binder);
				} catch (RemoteException e) {
					connection.fail(0, e.getMessage());
					return;
				}
				connection.state = 2;
				connection.startSending();
				return;
			}
			connection.fail(0, "Null service connection");
		}
	}
}
