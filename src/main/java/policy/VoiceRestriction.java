/*
 * Single constant restrict; valueOf matches only this exact lowercase spelling.
 */
package policy;

public enum VoiceRestriction {
    restrict;
}
