// Stand-in for com.google.android.play.core.integrity.IntegrityManager from the Play Integrity
// client library, together with the integrity service of the Play Store app that answers it on a
// device. Neither is served here. The request fails as the library's does when the Play Store is
// not installed or the nonce is too short; otherwise the token names the requesting package, the
// nonce and the time of the request. A device's token is encrypted for Google's servers to
// decode; this one is the same fields as base64url JSON, so the server stand-in can read them.
package com.google.android.play.core.integrity;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Base64;

import com.google.android.play.core.integrity.model.IntegrityErrorCode;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class IntegrityManager {

    private final Context context;

    IntegrityManager(Context context) {
        this.context = context;
    }

    public Task<IntegrityTokenResponse> requestIntegrityToken(IntegrityTokenRequest request) {
        try {
            context.getPackageManager().getPackageInfo("com.android.vending", 0);
        } catch (PackageManager.NameNotFoundException e) {
            return Tasks.forException(new IntegrityServiceException(IntegrityErrorCode.PLAY_STORE_NOT_FOUND));
        }
        String nonce = request.nonce();
        if (nonce == null || nonce.length() < 16) {
            return Tasks.forException(new IntegrityServiceException(IntegrityErrorCode.NONCE_TOO_SHORT));
        }
        try {
            JSONObject details = new JSONObject()
                    .put("requestPackageName", context.getPackageName())
                    .put("nonce", nonce)
                    .put("timestampMillis", System.currentTimeMillis());
            String payload = new JSONObject().put("requestDetails", details).toString();
            String token = Base64.encodeToString(payload.getBytes(StandardCharsets.UTF_8),
                    Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            return Tasks.forResult(new IntegrityTokenResponse(token));
        } catch (JSONException e) {
            return Tasks.forException(e);
        }
    }
}
