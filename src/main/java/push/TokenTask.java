package push;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.r_2;

import app.util.Logger;

import reflect.PushManager;

import r4.j_2;

/**
 * Reuses a cached registration id if there is one; otherwise requests a new one from
 * FirebaseInstanceId.
 */
class TokenTask extends AsyncTask<Void, Void, Void> {
    final FcmRegistrar registrar;
    
    private void handleToken(r_2 tokenResult) {
        String iid = tokenResult.a();
        // An empty id is reported as an error instead of being saved.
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
            j_2 iidTask = FirebaseInstanceId.k().l();
            iidTask.i(result -> handleToken((r_2) result));
            iidTask.g(new TokenErrorCallback(this));
            // Returns before the request finishes; the outcome arrives through the two listeners.
            return null;
        }
        Logger.error("LOG >>> FCM token regist called");
        // Saving again records the current app version alongside the cached id.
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
