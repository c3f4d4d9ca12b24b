package app.core;

import android.content.Context;

import java.util.ArrayList;

/**
 * Gives the environment list of this build. The decompiled tree carries no table of server
 * environments, so the list is empty: nothing can be picked from it, and the server is whatever
 * the "server" preference holds.
 */
public abstract class EnvSelector {
    private static EnvironmentBase instance;

    public static synchronized EnvironmentBase getInstance(Context context) {
        if (instance == null) {
            instance = new EnvironmentBase(context.getApplicationContext(),
                    new ArrayList<EnvironmentBase.EnvEntry>());
        }
        return instance;
    }
}
