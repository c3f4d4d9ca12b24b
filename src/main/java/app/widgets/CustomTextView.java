package app.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Subclasses supply refresh and setMessage. Touch handling is passed to TextView unchanged.
 */
public abstract class CustomTextView extends TextView {
    public abstract void refresh();

    public abstract void setMessage(String str);

    protected CustomTextView(Context ctx, AttributeSet attrs, int defStyle) {
        super(ctx, attrs, defStyle);
    }

    protected CustomTextView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }
}
