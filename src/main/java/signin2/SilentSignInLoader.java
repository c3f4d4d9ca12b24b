/*
 * Runs on the loader's background thread: it starts a silent sign-in on each client that can
 * attempt one, counts those, and blocks on a semaphore that onComplete releases once per finished
 * client.
 */
package signin2;

import android.content.Context;
import android.util.Log;

import androidx.loader.content.AsyncTaskLoader;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.internal.SignInConnectionListener;

import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Loader that waits for the API clients to sign in.
 */
public final class SilentSignInLoader extends AsyncTaskLoader implements SignInConnectionListener {
    private Set<GoogleApiClient> clients;
    private Semaphore semaphore = new Semaphore(0);

    public SilentSignInLoader(Context context, Set<GoogleApiClient> clientSet)
    {
        super(context);
        this.clients = clientSet;
    }

    private final Void waitForClients() {
        Set<GoogleApiClient> client = this.clients;
        int i = 0;
        Iterator<GoogleApiClient> iterator = client.iterator();
        while (iterator.hasNext()) {
            GoogleApiClient currentClient = iterator.next();
            // Only clients whose maybeSignIn returns true are counted as owing an onComplete call.
            if (currentClient.maybeSignIn(this)) {
                i++;
            }
        }

        try {
            // With three clients of which two start, it waits for two permits or five seconds;
            // zero started returns at once, and completions arriving before this line still count
            // because permits accumulate. The timeout result is ignored.
            semaphore.tryAcquire(i, 5L, TimeUnit.SECONDS);
            return null;
        } catch (InterruptedException exception) {
            Log.i("GACSignInLoader", "Unexpected InterruptedException", exception);
            Thread.currentThread().interrupt();
        }

        return null;
    }

    /**
     * A client finished signing in: one permit for waitForClients.
     */
    @Override
    public final void onComplete() {
        semaphore.release();
    }

    @Override
    protected final void onStartLoading() {
        // Draining removes permits left from an earlier load so they cannot satisfy the new wait.
        semaphore.drainPermits();
        forceLoad();
    }


    /**
     * Waits up to five seconds for the clients that started signing in.
     */
    @Override
    public final Object loadInBackground() {
        return waitForClients();
    }
}
