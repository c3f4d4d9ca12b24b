// Stand-in for the remote-messenger wrapper of play-services-cloud-messaging's MessengerIpcClient,
// which the library keeps non-public. It accepts a binder that is a platform Messenger
// (android.os.IMessenger); any other binder is refused.
package app.messaging;

import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

final class RemoteMessenger {
    private final Messenger messenger;

    RemoteMessenger(IBinder binder) throws RemoteException {
        String descriptor = binder.getInterfaceDescriptor();
        if (!"android.os.IMessenger".equals(descriptor)) {
            throw new RemoteException("Invalid interface descriptor: " + descriptor);
        }
        messenger = new Messenger(binder);
    }

    void send(Message message) throws RemoteException {
        messenger.send(message);
    }
}
