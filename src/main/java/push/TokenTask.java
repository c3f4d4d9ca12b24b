/*
 * Runs on a background thread to obtain an FCM token: fetchToken reuses the id FcmRegistrar still
 * holds, or requests a new one from FirebaseInstanceId and reports the outcome through PushManager
 * from listeners.
 */
package push;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import app.util.Logger;

import reflect.PushManager;

class TokenTask extends AsyncTask<Void, Void, Void> {
    final FcmRegistrar registrar;
    
    private void handleToken(InstanceIdResult tokenResult) {
        String iid = tokenResult.getToken();
        // An empty token is reported as an error rather than saved.
        if (!TextUtils.isEmpty(iid)) {
            this.registrar.saveRegistrationId(iid);
            PushManager.onToken(iid);
            return;
        }
        PushManager.onTokenError("FCM Token Error.");
    }

    protected Void fetchToken(Void... voids) {
        String iid = this.registrar.getRegistrationId();
        if (TextUtils.isEmpty(iid)) {
            Logger.debug("LOG >>> FCM token regist call");
            Task<InstanceIdResult> iidTask = FirebaseInstanceId.getInstance().getInstanceId();
            iidTask.addOnSuccessListener(result -> handleToken(result));
            iidTask.addOnFailureListener(new TokenErrorCallback(this));
            // Returns at once; the success and failure listeners finish the work when the request
            // completes.
            return null;
        }
        Logger.error("LOG >>> FCM token regist called");
        // Saving the reused id again also records the current app version.
        this.registrar.saveRegistrationId(iid);
        PushManager.onToken(iid);
        return null;
    }

    TokenTask(FcmRegistrar registrar) {
        this.registrar = registrar;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        return fetchToken(voids);
    }
}
