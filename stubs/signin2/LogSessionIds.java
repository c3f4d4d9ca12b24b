// Stand-in for play-services-auth's internal maker of sign-in log session ids, which the library
// keeps non-public (no class to point at). SignInClient sets a fresh id on each options builder:
// 16 random bytes, URL-safe Base64 without padding or line breaks.
package signin2;

import android.util.Base64;

import java.security.SecureRandom;

final class LogSessionIds {
    private static final SecureRandom RANDOM = new SecureRandom();

    private LogSessionIds() {
    }

    static String newId() {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
