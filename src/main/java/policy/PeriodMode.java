/*
 * Four constants, restrict, period, auto and windowed, with ordinals 0 to 3.
 */
package policy;

public enum PeriodMode {
    restrict, period, auto, windowed;
}
