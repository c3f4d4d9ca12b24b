package x;

import android.content.res.Configuration;

public abstract class c_2 {
    public static d_2 a(Configuration configuration) {
        // Reads the configuration's locale list; a null configuration throws NullPointerException.
        return d_2.c(configuration.getLocales());
    }
}
