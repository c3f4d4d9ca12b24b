/*
 * Enum with the single constant restrict; valueOf accepts only that lowercase name.
 */
package policy;

public enum AppInstallRestriction {
    restrict;
}
