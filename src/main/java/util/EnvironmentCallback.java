package util;

/**
 * Debug switches of the development environment. skipProfileApply makes the next InstallProfile
 * stop before it applies any item, leaving the profile in UnprocessedProfileTable; InstallProfile
 * clears it again.
 */
public class EnvironmentCallback {

    public static boolean skipProfileApply = false;
}
