/*
 * Runnable that, when run, fails its connection with code 2 and the message Service disconnected.
 */
package app.messaging;

final class DisconnectTask implements Runnable {
    private final MessengerConnection connection;

    DisconnectTask(MessengerConnection connection) {
        this.connection = connection;
    }

    @Override
    public final void run() {
        this.connection.fail(2, "Service disconnected");
    }
}
