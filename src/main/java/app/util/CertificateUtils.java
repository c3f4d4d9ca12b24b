/*
 * Holds two static helpers for stored credentials and certificate names. One returns the alias of
 * the client credential saved under a UUID. The other compares only the common names of two
 * distinguished names.
 */
package app.util;

import android.content.Context;

import app.config.ClientCredential;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import javax.security.auth.x500.X500Principal;

public abstract class CertificateUtils {
    /**
     * Returns an empty string rather than null when no credential loads for the UUID, so callers
     * can test the result with isEmpty.
     */
    public static String lookupValue(Context context, String uuid) {
        ClientCredential credential = ClientCredential.load(context, uuid);

        if (credential != null) {
            return credential.alias;
        } else {
            return "";
        }
    }

    // Checks whether both distinguished names have the same common name.
    public static boolean haveSameCommonName(final String name1, final String name2) {
        boolean result = false;

        if ((name1 != null) && (name2 != null)) {
            // A malformed name makes X500Principal throw IllegalArgumentException here, outside
            // the try, so that exception reaches the caller.
            X500Principal prin1 = new X500Principal(name1);
            X500Principal prin2 = new X500Principal(name2);

            String cn1 = null;
            String cn2 = null;

            try {
                // sun.security.x509.X500Name is a hidden class, so it is accessed by reflection
                Class<?> clazz = Class.forName("sun.security.x509.X500Name");
                Constructor<?> constructor1 = clazz.getConstructor(String.class);

                // Each name is reparsed from its RFC 2253 form. Any reflection or parsing failure
                // is printed and leaves both common names null, so the method returns false.
                Object parser1 = constructor1.newInstance(prin1.getName());
                Object parser2 = constructor1.newInstance(prin2.getName());

                Method com1 = clazz.getMethod("getCommonName");

                cn1 = (String) com1.invoke(parser1);
                cn2 = (String) com1.invoke(parser2);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if ((cn1 != null) && (cn2 != null)) {
                // The comparison is exact and case-sensitive. Example: CN=a,O=x and CN=a,O=y give
                // true, because only the common names are compared.
                result = cn1.equals(cn2);
            }
        }

        return result;
    }
}
