/*
 * One constant, restrict; valueOf matches its lowercase name exactly.
 */
package policy;

public enum RestrictOption {
    restrict;
}
