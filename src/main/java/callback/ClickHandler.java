package callback;

import android.view.View;

/**
 * Click listener of a data binding: passes each click on to the binding with the number of the
 * expression that the layout bound to the view.
 */
public final class ClickHandler implements View.OnClickListener {

    /** The binding that handles the clicks. */
    public interface Listener {
        void handleClick(int sourceId, View callbackArg_0);
    }

    private final Listener mListener;
    private final int mSourceId;

    public ClickHandler(Listener listener, int sourceId) {
        mListener = listener;
        mSourceId = sourceId;
    }

    @Override
    public void onClick(View callbackArg_0) {
        mListener.handleClick(mSourceId, callbackArg_0);
    }
}
