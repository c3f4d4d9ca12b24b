/*
 * Fetches a token from the check-in response of the API client and stores it in preferences,
 * retrying with doubling waits. obtainFirebaseToken drives the retries and returns true once a
 * token is stored, while fetchToken makes one request and returns an empty string on any miss.
 */
package app.util;

import android.content.Context;
import android.text.TextUtils;

import com.syneren.android.mdm.syneren.ApiResponse;
import com.syneren.android.mdm.syneren.SynerenApiClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

public abstract class FirebaseTokenHelper {

    public static boolean obtainFirebaseToken(Context context) {
        int retry = 0;
        while (true) {
            try {
                // The wait is computed before retry is incremented, so the waits are 1, 2, 4, 8
                // and 16 seconds: six fetches and 31 seconds of waiting before giving up.
                int sleep = (int)Math.pow(2, retry);
                Logger.info(String.format("FireBaseAuthToken Count => %s, Sleep Time => %s", retry, sleep));
                String firebaseToken = fetchToken(context);
                if (!TextUtils.isEmpty(firebaseToken)) {
                    PrefsHelper.putString(context, "fire_base_auth_token", firebaseToken);
                    return true;
                } else if (retry < 5) {
                    retry++;
                    Thread.sleep(sleep * 1000);
                } else {
                    Logger.error("FireBaseAuthToken retry max count error.");
                    return false;
                }
            } catch (Exception e) {
                Logger.error(e.getMessage());
                return false;
            }
        }
    }

    private static String fetchToken(Context context) {
        SynerenApiClient client = new SynerenApiClient(context);
        ApiResponse response = client.sendCheckIn();
        String token = "";
        JSONObject json = response.getJson();
        int statusCode = response.getStatusCode();
        Logger.info("FireBaseAuthToken => StatusCode " + statusCode);
        // Only an HTTP 200 response with a firebase_token field yields a token; any other status
        // or a missing field gives "".
        if (statusCode == HttpURLConnection.HTTP_OK) {
            try {
                if (json.has("firebase_token")) {
                    token = json.getString("firebase_token");
                }
            } catch (JSONException e) {
                Logger.error(e.getMessage());
            }
        }
        return token;
    }
}
