/*
 * Wraps the configuration's locale list in a LocaleListCompat.
 */
package x;

import android.content.res.Configuration;

import androidx.core.os.LocaleListCompat;

public abstract class c_2 {
    public static LocaleListCompat a(Configuration configuration) {
        return LocaleListCompat.wrap(configuration.getLocales());
    }
}
