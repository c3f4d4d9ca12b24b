/*
 * Fetches the system clipboard manager once at construction and exposes it and the context to
 * subclasses.
 */
package app.clipboard;

import android.content.ClipboardManager;
import android.content.Context;

public abstract class ClipboardBase {
	protected Context context;
	protected ClipboardManager clipboardManager;

	public ClipboardBase(Context context) {
		this.context = context;
		clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
	}
}
