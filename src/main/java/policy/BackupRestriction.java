/*
 * Single constant restrict; its name() yields the lowercase string restrict.
 */
package policy;

public enum BackupRestriction {
    restrict;
}
