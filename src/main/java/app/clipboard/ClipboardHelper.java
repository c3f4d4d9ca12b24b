/*
 * Copies strings to the system clipboard through the manager ClipboardBase fetched, returning
 * false only when no manager is available.
 */
package app.clipboard;

import android.content.ClipData;
import android.content.Context;
import android.os.PersistableBundle;

import app.util.DeviceCapabilities;

public class ClipboardHelper extends ClipboardBase {

	public ClipboardHelper(Context context) {
		super(context);
	}

	public static ClipboardHelper create(Context context) {
		return new ClipboardHelper(context);
	}

	public boolean copyText(final String text) {
		if (clipboardManager == null) {
			return false;
		}
		// The text serves as both the clip label and its content.
		ClipData copyData = ClipData.newPlainText(text, text);
		clipboardManager.setPrimaryClip(copyData);
		return true;
	}

	public boolean copySensitiveText(final String text) {
		if (clipboardManager == null) {
			return false;
		}
		ClipData copyData = ClipData.newPlainText(text, text);
		// The sensitive-content extra is added only where DeviceCapabilities reports support;
		// elsewhere the clip is copied like plain text.
		if (DeviceCapabilities.supportsSensitiveClipData()) {
			PersistableBundle extras = new PersistableBundle();
			extras.putBoolean("android.content.extra.IS_SENSITIVE", true);
			copyData.getDescription().setExtras(extras);
		}
		clipboardManager.setPrimaryClip(copyData);
		return true;
	}
}
