package policy;

/**
 * 端末の利用制限種別選択用の文字列
 *
 */
public enum ApplicationUseRestriction {
    /** 制限する */
    restrict,
}
