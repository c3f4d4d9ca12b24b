package app.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Text view of a message's detail: refresh clears the shown message and scrolls back to the top,
 * setMessage shows the next one. Touch handling is passed to TextView unchanged.
 */
public class CustomTextView extends TextView {
    public void refresh() {
        setText("");
        scrollTo(0, 0);
    }

    public void setMessage(String str) {
        setText(str);
    }

    public CustomTextView(Context ctx, AttributeSet attrs, int defStyle) {
        super(ctx, attrs, defStyle);
    }

    public CustomTextView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }
}
