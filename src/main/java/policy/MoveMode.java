package policy;

/**
 * 移動モード
 *
 */
public enum MoveMode {
    /** 循環 */
    cycle,
    /** 固定 */
    fixed,
    /** 移動 */
    move,
}
