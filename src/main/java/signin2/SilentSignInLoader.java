package signin2;

import android.content.Context;
import android.util.Log;

import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Loader that waits for the API clients to sign in.
 */
public final class SilentSignInLoader extends i0.a_2 implements o3.j_2 {
    private Set<com.google.android.gms.common.api.c_2> clients;
    /**
     * Starts with zero permits, so tryAcquire succeeds only after permits are released.
     */
    private Semaphore semaphore = new Semaphore(0);

    public SilentSignInLoader(Context context, Set<com.google.android.gms.common.api.c_2> clientSet)
    {
        super(context);
        this.clients = clientSet;
    }

    private final Void waitForClients() {
        Set<com.google.android.gms.common.api.c_2> client = this.clients;
        int i = 0;
        Iterator<com.google.android.gms.common.api.c_2> iterator = client.iterator();
        while (iterator.hasNext()) {
            com.google.android.gms.common.api.c_2 currentClient = iterator.next();
            // Only clients for which d(this) returns true are counted.
            if (currentClient.d(this)) {
                i++;
            }
        }

        try {
            // Needs one permit per counted client, up to five seconds. The outcome is ignored, so
            // a timeout still returns normally. With zero clients it returns at once.
            semaphore.tryAcquire(i, 5L, TimeUnit.SECONDS);
            return null;
        } catch (InterruptedException exception) {
            Log.i("GACSignInLoader", "Unexpected InterruptedException", exception);
            // Restores the interrupt flag so callers can still see it.
            Thread.currentThread().interrupt();
        }

        return null;
    }

    @Override
    protected final void o() {
        // Discards leftover permits so that an earlier run cannot satisfy the next wait.
        semaphore.drainPermits();
        h();
    }


    /**
     * Waits up to five seconds for the clients that started signing in.
     */
    @Override
    public final Object A() {
        return waitForClients();
    }
}
