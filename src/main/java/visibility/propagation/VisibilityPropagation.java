package visibility.propagation;

import android.view.View;

import androidx.transition.TransitionValues;

/**
 * A base class for visibility propagation classes. It captures the visibility and the on-screen
 * center of a View for use when calculating the start delay.
 *
 * @see CircularPropagation
 * @see SlidePropagation
 */
public abstract class VisibilityPropagation extends TransitionPropagation {
    private static final String PROPNAME_VISIBILITY = "android:visibilityPropagation:visibility";
    private static final String PROPNAME_VIEW_CENTER = "android:visibilityPropagation:center";
    private static final String[] sPropertyKeys = {
            PROPNAME_VISIBILITY,
            PROPNAME_VIEW_CENTER,
    };

    @Override
    public void captureValues(TransitionValues values) {
        View view = values.view;
        // A visibility already stored under this key is used in preference to the View's current
        // visibility.
        Integer visibility = (Integer) values.values.get("android:visibility:visibility");
        if (visibility == null) {
            visibility = view.getVisibility();
        }
        values.values.put(PROPNAME_VISIBILITY, visibility);

        int[] loc = new int[2];
        view.getLocationOnScreen(loc);
        // Center is the on-screen location plus the rounded translation plus half the size, with
        // the size halves integer-divided.
        loc[0] += Math.round(view.getTranslationX());
        loc[0] += view.getWidth() / 2;
        loc[1] += Math.round(view.getTranslationY());
        loc[1] += view.getHeight() / 2;
        // Stored as an int[] of {x, y}. getPropagatedCenter reads index 0 for x and 1 for y.
        values.values.put(PROPNAME_VIEW_CENTER, loc);
    }

    /**
     * Retrieves the visibility of the view from the {@link TransitionValues} object.
     * @param values The TransitionValues captured during {@link #captureValues(TransitionValues)}.
     * @return The captured visibility, or {@link View#GONE} if none was captured.
     */
    public int getVisibility(TransitionValues values) {
        // Missing values count as GONE, so a null start never matches the VISIBLE check in
        // getStartDelay.
        if (values == null) {
            return View.GONE;
        }
        Integer visibility = (Integer) values.values.get(PROPNAME_VISIBILITY);
        if (visibility == null) {
            return View.GONE;
        }
        return visibility;
    }

    @Override
    public String[] getPropagationProperties() {
        return sPropertyKeys;
    }

    private static int getPropagatedCenter(TransitionValues values, int index) {
        if (values == null) {
            // Callers use -1 directly as a coordinate, without checking for it.
            return -1;
        }
        int[] position = (int[]) values.values.get(PROPNAME_VIEW_CENTER);
        if (position == null) {
            return -1;
        }
        return position[index];
    }

    /**
     * Retrieves the center of the View in the scene.
     * @param values The TransitionValues captured during {@link #captureValues(TransitionValues)}.
     * @return The View's horizontal center on the screen plus the View's translationX,
     * or -1 if none was captured.
     */
    public int getCenterX(TransitionValues values) {
        return getPropagatedCenter(values, 0);
    }

    /**
     * Retrieves the center of the View in the scene.
     * @param values The TransitionValues captured during {@link #captureValues(TransitionValues)}.
     * @return The View's vertical center on the screen plus the View's translationY,
     * or -1 if none was captured.
     */
    public int getCenterY(TransitionValues values) {
        return getPropagatedCenter(values, 1);
    }

}
