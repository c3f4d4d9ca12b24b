package app.core;

import android.content.Context;

import app.util.PrefsHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The server environments the user can pick in SettingsActivity and InputActivity. The chosen
 * entry's URL is what SettingsActivity stores as the "server" preference.
 */
public class EnvironmentBase {

    /**
     * One selectable environment: a display name and the server host.
     */
    public static class EnvEntry {
        public final String name;
        public final String host;

        public EnvEntry(String name, String host) {
            this.name = name;
            this.host = host;
        }
    }

    private final Context context;
    private final List<EnvEntry> envList;
    private int selectedPosition = -1;

    public EnvironmentBase(Context context, List<EnvEntry> envList) {
        this.context = context;
        this.envList = Collections.unmodifiableList(new ArrayList<EnvEntry>(envList));
    }

    Context getContext() {
        return context;
    }

    public List<EnvEntry> loadEnvList() {
        return envList;
    }

    /**
     * Position of the entry whose URL is the stored "server" preference, or -1 when none is.
     */
    public int getSavedPosition() {
        String server = PrefsHelper.getString(context, "server", "");
        for (int i = 0; i < envList.size(); i++) {
            if (toServerUrl(envList.get(i)).equals(server)) {
                return i;
            }
        }
        return -1;
    }

    public void selectEnv(int position) {
        selectedPosition = position;
    }

    /**
     * The https URL of the entry last passed to selectEnv, or "" when no valid entry is selected.
     */
    public String getServerUrl() {
        if (selectedPosition < 0 || selectedPosition >= envList.size()) {
            return "";
        }
        return toServerUrl(envList.get(selectedPosition));
    }

    private static String toServerUrl(EnvEntry entry) {
        return "https://" + entry.host;
    }
}
