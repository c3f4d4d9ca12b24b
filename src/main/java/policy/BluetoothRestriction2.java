package policy;

/**
 * 近距離無線通信機能サービスの制限種別選択用の文字列
 *
 */
public enum BluetoothRestriction2 {
    /** 端末の近距離無線通信機能サービスを制限 */
    restrict,
}
