package policy;

/**
 * 外部デバイスを利用制限の種別用文字列
 *
 */
public enum ExternalMediaRestriction {
    /** 制限する */
    restrict,
}
