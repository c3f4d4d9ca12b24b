/*
 * Callback taking an ActivityLauncher plus any number of arguments to dispatch.
 */
package auth.api;

import app.model.ActivityLauncher;

interface ResultDispatcher {
    void dispatch(ActivityLauncher launcher, Object... objects);
}
