/*
 * Looks up the firebase-auth library version string, falling back to "-1" when none is known.
 */
package auth.api;

import android.text.TextUtils;

import com.google.android.gms.common.internal.LibraryVersion;

/**
 * Utility class for getting the library version.
 */
public abstract class AuthVersions {
  static String getLibraryName() {
    return getVersion("firebase-auth");
  }

  private static String getVersion(String libraryName) {
    String version = LibraryVersion.getInstance().getVersion(libraryName);
    // Null, empty and "UNKNOWN" all become "-1".
    if (TextUtils.isEmpty(version) || version.equals("UNKNOWN")) {
      return "-1";
    }
    return version;
  }
}
