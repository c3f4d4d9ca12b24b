/*
 * Request that expects an answer: its task completes with the reply's data bundle, or with
 * Bundle.EMPTY when none is present.
 */
package app.messaging;

import android.os.Bundle;

final class ReplyRequest extends IpcRequest {
	ReplyRequest(int id, int what, Bundle data) {
		super(id, 1, data);
	}

	@Override
	final boolean isOneWay() {
		return false;
	}

	@Override
	final void handleResponse(Bundle data) {
		Bundle bundle = data.getBundle("data");
		if (bundle == null) {
			bundle = Bundle.EMPTY;
		}
		complete(bundle);
	}
}
