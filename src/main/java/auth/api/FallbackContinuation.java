/*
 * Installed by AuthCalls.withFallback: an UnsupportedApiCallException re-enqueues
 * request.createFallback() through enqueueNoFeatures once.
 */
package auth.api;

import com.google.android.gms.common.api.UnsupportedApiCallException;

/*
 * Retries a call through its fallback when the API call is unsupported.
 */
final class FallbackContinuation implements tasks.TaskContinuation {
    private final AuthCallback request;
    private final AuthCalls parent;

    @Override
    public final Object continueWith(tasks.Task task) {
        // Any other outcome, success included, passes the original task through unchanged.
        return task.getException() instanceof UnsupportedApiCallException ? 
               parent.enqueueNoFeatures(request.createFallback()) : 
               task;
    }

    FallbackContinuation(AuthCalls parent, AuthCallback request) {
        this.parent = parent;
        this.request = request;
    }
}
