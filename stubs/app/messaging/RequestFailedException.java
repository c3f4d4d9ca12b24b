// Stand-in for the request failure of play-services-cloud-messaging's MessengerIpcClient, which the
// library keeps non-public. It carries the error code the connection gives: 0 bind failed,
// 2 disconnected or sending failed, 3 timed out, 4 unsupported.
package app.messaging;

final class RequestFailedException extends Exception {
    final int errorCode;

    RequestFailedException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }
}
