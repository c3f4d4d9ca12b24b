package visibility.propagation;

import android.view.ViewGroup;

import androidx.transition.Transition;
import androidx.transition.TransitionValues;

/**
 * A TransitionPropagation determines the amount of delay for the transition of a given View,
 * based on the values captured for that View by {@link #captureValues(TransitionValues)}.
 */
public abstract class TransitionPropagation {

    /**
     * Captures the values needed by this propagation for a View.
     * @param transitionValues The captured values of the transited View.
     */
    public abstract void captureValues(TransitionValues transitionValues);

    /**
     * Returns the start delay for the Animator of a View.
     * @param sceneRoot The root ViewGroup that will host the scene
     * @param transition The transition being used to animate the view
     * @param startValues The start (captured) values of the View
     * @param endValues The end (captured) values of the View
     * @return The delay for when the Animator will start, in milliseconds.
     */
    public abstract long getStartDelay(ViewGroup sceneRoot, Transition transition,
            TransitionValues startValues, TransitionValues endValues);

    /**
     * Return an array of property keys written by {@link #captureValues(TransitionValues)}.
     *
     * @return An array of {@link TransitionValues} property keys.
     */
    public abstract String[] getPropagationProperties();

}
