/*
 * Scheduled 30 seconds after a request is sent; when run, passes that request's id to the
 * connection's onTimeout.
 */
package app.messaging;

final class RequestTimeoutTask implements Runnable {
    private final MessengerConnection connection;
    private final IpcRequest request;

    RequestTimeoutTask(MessengerConnection connection, IpcRequest request) {
        this.connection = connection;
        this.request = request;
    }

    @Override
    public final void run() {
        this.connection.onTimeout(this.request.id);
    }
}
