package util.telemetry;

import android.os.PowerManager;
import android.text.TextUtils;

/**
 * Handles generating consistent identifiers for {@code WakeLock}s.
 *
 */
public abstract class WakeLockIds {

  /**
   * Generate an identifier for the given {@code WakeLock} which is unique within the current Process.
   *
   * @param wakeLock that is being identified.
   * @param tag      value used when creating this wakeLock, or {@code null} if none was supplied.
   */
  public static String generateWakeLockId(PowerManager.WakeLock wakeLock, String tag) {
    // Prefixing with the current pid differentiates 'same' wakeLocks across separate processes.
    String id = String.valueOf(((long) android.os.Process.myPid() << 32) | System.identityHashCode(wakeLock));
    // A null or empty tag adds nothing, leaving only the number.
    if (TextUtils.isEmpty(tag)) {
      tag = "";
    }
    // The tag is appended with no separator. For example, pid 5 and hash 7 give 21474836487, and
    // tag "x" gives "21474836487x".
    id = id + tag;

    return id;
  }
}
