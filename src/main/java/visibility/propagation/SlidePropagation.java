package visibility.propagation;

import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;
import androidx.transition.Transition;
import androidx.transition.TransitionValues;

/**
 * This {@link VisibilityPropagation} calculates the start delay based on the position of the
 * transitioning View, the slide edge and the epicenter of the transition.
 * The duration of the transition is unchanged.
 */
public class SlidePropagation extends VisibilityPropagation {
    private float mPropagationSpeed = 3.0f;
    /**
     * BOTTOM is the default edge until setSlideEdge is called.
     */
    private int mSide = Gravity.BOTTOM;

    /**
     * Set the side that Views slide in from. START and END follow the layout direction.
     * @param side Any of {@link Gravity#LEFT}, {@link Gravity#TOP},
     *             {@link Gravity#RIGHT}, {@link Gravity#BOTTOM},
     *             {@link Gravity#START}, or {@link Gravity#END}.
     */
    public void setSlideEdge(int side) {
        mSide = side;
    }

    @Override
    public long getStartDelay(ViewGroup sceneRoot, Transition transition,
            TransitionValues startValues, TransitionValues endValues) {
        if (startValues == null && endValues == null) {
            return 0;
        }
        int directionMultiplier = 1;
        TransitionValues positionValues = endValues;
        // Same rule as the circular case: a View visible at the start, or with no end values, uses
        // its start center and a negative delay.
        if (endValues == null || getVisibility(startValues) == View.VISIBLE) {
            directionMultiplier = -1;
            positionValues = startValues;
        }
        int x = getCenterX(positionValues);
        int y = getCenterY(positionValues);
        Rect epicenter = transition.getEpicenter();

        int sceneRootLocation[] = new int[2];
        sceneRoot.getLocationOnScreen(sceneRootLocation);
        // Scene root bounds are on screen and include translation, the same space as the captured
        // View centers.
        int left = sceneRootLocation[0] + Math.round(sceneRoot.getTranslationX());
        int top = sceneRootLocation[1] + Math.round(sceneRoot.getTranslationY());
        int right = left + sceneRoot.getWidth();
        int bottom = top + sceneRoot.getHeight();

        int epicenterX;
        int epicenterY;
        if (epicenter != null) {
            epicenterX = epicenter.centerX();
            epicenterY = epicenter.centerY();
        } else {
            // Integer midpoint of the scene root bounds, used only when the Rect above is null.
            epicenterX = (left + right) / 2;
            epicenterY = (top + bottom) / 2;
        }

        int distance = getSlideDistance(sceneRoot, x, y, epicenterX, epicenterY, left, top,
                right, bottom);

        int maxDistance = getSlideSize(sceneRoot);
        // Because the perpendicular offset is added on top, the fraction can exceed 1. Example:
        // 300 / 1000 = 0.3.
        float distanceFraction = (float) distance / maxDistance;

        // Fall back to a default duration when the transition has none set.
        long duration = transition.getDuration();
        if (duration < 0) {
            duration = 300;
        }
        return Math.round((duration * directionMultiplier / mPropagationSpeed * distanceFraction));
    }

    private int getSlideDistance(ViewGroup sceneRoot, int x, int y, int epicenterX, int epicenterY,
            int left, int top, int right, int bottom) {
        int side = mSide;
        // START and END are resolved to LEFT or RIGHT here, so the switch below needs only the
        // four absolute edges.
        if (side == Gravity.START) {
            side = (ViewCompat.getLayoutDirection(sceneRoot) == ViewCompat.LAYOUT_DIRECTION_RTL)
                    ? Gravity.RIGHT : Gravity.LEFT;
        } else if (side == Gravity.END) {
            side = (ViewCompat.getLayoutDirection(sceneRoot) == ViewCompat.LAYOUT_DIRECTION_RTL)
                    ? Gravity.LEFT : Gravity.RIGHT;
        }

        // Any side other than the four absolute edges leaves the distance at 0, which gives a zero
        // delay.
        int distance = 0;
        switch (side) {
            case Gravity.LEFT:
                // Distance from the edge opposite the slide edge, plus the perpendicular offset
                // from the epicenter. Example: right 1000, x 800, epicenterY 500, y 600 gives 200
                // + 100 = 300.
                distance = right - x + Math.abs(epicenterY - y);
                break;
            case Gravity.TOP:
                distance = bottom - y + Math.abs(epicenterX - x);
                break;
            case Gravity.RIGHT:
                distance = x - left + Math.abs(epicenterY - y);
                break;
            case Gravity.BOTTOM:
                distance = y - top + Math.abs(epicenterX - x);
                break;
        }
        return distance;
    }

    /**
     * Reads the unresolved mSide, so START and END count as horizontal. Any unrecognized side
     * falls back to the height.
     */
    private int getSlideSize(ViewGroup sceneRoot) {
        int size = 0;
        switch (mSide) {
            case Gravity.LEFT:
            case Gravity.RIGHT:
            case Gravity.START:
            case Gravity.END:
                size = sceneRoot.getWidth();
                break;
            default:
                size = sceneRoot.getHeight();
                break;
        }
        return size;
    }
}
