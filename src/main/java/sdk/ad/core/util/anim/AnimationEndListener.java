/*
 * Makes onAnimationEnd the one callback that subclasses must write; the other Animator callbacks
 * keep the adapter's empty versions.
 */
package sdk.ad.core.util.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Runs when an animation ends.
 */
public abstract class AnimationEndListener extends AnimatorListenerAdapter {
    @Override
    public abstract void onAnimationEnd(Animator animation);
}
