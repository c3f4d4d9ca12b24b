package app.core;

import android.content.Context;

import com.syneren.android.mdm.R;

import java.util.ArrayList;

/**
 * Gives the environment list of this build, read from the string-array server_environments
 * (res/values/environments.xml), one "name|host" entry each. The decompiled tree carries no table
 * of its own, so the build's resource gives it.
 */
public abstract class EnvSelector {
    private static EnvironmentBase instance;

    public static synchronized EnvironmentBase getInstance(Context context) {
        // Rebuilt for another application object (each test run in Robolectric has its own).
        if (instance == null || instance.getContext() != context.getApplicationContext()) {
            ArrayList<EnvironmentBase.EnvEntry> entries = new ArrayList<EnvironmentBase.EnvEntry>();
            for (String item : context.getResources().getStringArray(R.array.server_environments)) {
                int bar = item.indexOf('|');
                if (bar > 0) {
                    entries.add(new EnvironmentBase.EnvEntry(item.substring(0, bar), item.substring(bar + 1)));
                }
            }
            instance = new EnvironmentBase(context.getApplicationContext(), entries);
        }
        return instance;
    }
}
