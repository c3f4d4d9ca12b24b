/*
 * Handles a failed Firebase instance-id request by logging the exception message and passing it to
 * PushManager.onTokenError.
 */
package push;

import app.util.Logger;

import com.google.android.gms.tasks.OnFailureListener;

import reflect.PushManager;

class TokenErrorCallback implements OnFailureListener {
    final TokenTask tokenTask;

    @Override
    public void onFailure(Exception e) {
        Logger.warn(e.getMessage());
        PushManager.onTokenError(e.getMessage());
    }

    TokenErrorCallback(TokenTask tokenTask) {
        this.tokenTask = tokenTask;
    }
}
