// Stand-in for play-services-auth's internal revoke-access operation, which the library keeps
// non-public (no class to point at). SignInUtils.revokeAccess hands it the saved refresh token
// when the client disconnects fully. It asks Google's OAuth 2.0 revoke endpoint on a background
// thread; the result is RESULT_SUCCESS on HTTP 200, otherwise an internal error.
package signin2;

import android.os.Looper;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.StatusPendingResult;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

final class TokenRevoker {

    private TokenRevoker() {
    }

    static PendingResult<Status> revoke(String token) {
        StatusPendingResult result = new StatusPendingResult(Looper.getMainLooper());
        new Thread(() -> {
            Status status = Status.RESULT_INTERNAL_ERROR;
            if (token != null) {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(
                            "https://accounts.google.com/o/oauth2/revoke?token="
                                    + URLEncoder.encode(token, "UTF-8")).openConnection();
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        status = Status.RESULT_SUCCESS;
                    }
                    connection.disconnect();
                } catch (IOException e) {
                    status = Status.RESULT_INTERNAL_ERROR;
                }
            }
            result.setResult(status);
        }).start();
        return result;
    }
}
