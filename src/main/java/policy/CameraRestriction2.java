package policy;

/**
 * Cameraに対する制限種別選択用の文字列
 *
 */
public enum CameraRestriction2 {
    /** カメラ機能を制限 */
    restrict,
}
