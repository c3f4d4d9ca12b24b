package policy;

/**
 * 選択モードのenum
 *
 */
public enum SelectionMode {
    /** すべて選択 */
    all_select,
    /** 個別に選択 */
    custom_select
}
