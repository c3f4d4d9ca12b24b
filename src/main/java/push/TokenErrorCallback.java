package push;

import app.util.Logger;

import reflect.PushManager;

import r4.f_2;

/**
 * Passes a failed token request's exception message to PushManager as the token error.
 */
class TokenErrorCallback implements f_2 {
    final TokenTask tokenTask;

    @Override
    public void c(Exception e) {
        Logger.warn(e.getMessage());
        PushManager.onTokenError(e.getMessage());
    }

    TokenErrorCallback(TokenTask tokenTask) {
        this.tokenTask = tokenTask;
    }
}
