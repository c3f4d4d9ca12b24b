package app.util;

import android.view.KeyEvent;

/** キー関連ユーティリティ */
public abstract class KeyUtil {
    /**
     * ナビゲーションキーか判定する.
     *
     * @return true: ナビゲーションキー以外
     */
    public static boolean isNotNavigationKey(int keyCode, KeyEvent event) {
        // HOME, BACK, SEARCH をナビゲーションキーとして扱う
        return (keyCode != KeyEvent.KEYCODE_HOME
                && keyCode != KeyEvent.KEYCODE_BACK
                && keyCode != KeyEvent.KEYCODE_SEARCH);
    }
}
