package visibility.propagation;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.transition.Transition;
import androidx.transition.TransitionValues;

/**
 * This {@link VisibilityPropagation} calculates the start delay based on the epicenter of the
 * transition and the propagation speed. The delay grows with the distance between the View's
 * center and the epicenter. The duration of the transition is unchanged.
 */
public class CircularPropagation extends VisibilityPropagation {
    /**
     * Divisor on the delay: speed 3 with a 300 ms duration gives at most 100 ms when the distance
     * fraction is 1.
     */
    private float mPropagationSpeed = 3.0f;

    @Override
    public long getStartDelay(ViewGroup sceneRoot, Transition transition,
            TransitionValues startValues, TransitionValues endValues) {
        if (startValues == null && endValues == null) {
            return 0;
        }
        int directionMultiplier = 1;
        TransitionValues positionValues = endValues;
        // A View visible at the start, or one with no end values, is placed by its start center
        // and gets a negative delay. Only a View with end values that is not visible at the start
        // uses its end center and a positive delay.
        if (endValues == null || getVisibility(startValues) == View.VISIBLE) {
            directionMultiplier = -1;
            positionValues = startValues;
        }
        int x = getCenterX(positionValues);
        int y = getCenterY(positionValues);
        Rect epicenterRect = transition.getEpicenter();
        int epicenterX;
        int epicenterY;
        if (epicenterRect != null) {
            epicenterX = epicenterRect.centerX();
            epicenterY = epicenterRect.centerY();
        } else {
            int[] loc = new int[2];
            sceneRoot.getLocationOnScreen(loc);
            // The width and height halves are integer-divided before the float translation is
            // added.
            epicenterX = Math.round(loc[0] + sceneRoot.getWidth() / 2 + sceneRoot.getTranslationX());
            epicenterY = Math.round(loc[1] + sceneRoot.getHeight() / 2 + sceneRoot.getTranslationY());
        }
        // Scale is the scene root's diagonal. A View center outside the root can push the fraction
        // above 1.
        float totalDistance = distance(0, 0, sceneRoot.getWidth(), sceneRoot.getHeight());
        float distanceFraction = distance(x, y, epicenterX, epicenterY) / totalDistance;

        // Fall back to a default duration when the transition has none set.
        long duration = transition.getDuration();
        if (duration < 0) {
            duration = 300;
        }
        // Example: 300 ms, multiplier 1, speed 3, fraction 0.5 gives 300 / 3 * 0.5 = 50 ms; the
        // negative multiplier gives -50 ms.
        return Math.round((duration * directionMultiplier / mPropagationSpeed * distanceFraction));
    }

    private static float distance(float currentX, float currentY, float endX, float endY) {
        float xDist = endX - currentX;
        float yDist = endY - currentY;
        return (float) Math.sqrt((xDist * xDist) + (yDist * yDist));
    }
}
