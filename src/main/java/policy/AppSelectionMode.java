/*
 * Two constants, all_select and custom_select; valueOf needs this exact lowercase spelling.
 */
package policy;

public enum AppSelectionMode {

    all_select,
    custom_select;
}
