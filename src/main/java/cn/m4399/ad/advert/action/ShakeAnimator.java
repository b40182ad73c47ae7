/*
 * Repeatedly shakes a view with a rotate or translate animation chosen by an int type, starting
 * one second after shake is called.
 */
package cn.m4399.ad.advert.action;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import lib.ad.sdk.ResourceAnimations;

/**
 * The animator to shake a view.
 */

class ShakeAnimator {
    /**
     * 1 selects rotate and 2 selects translate; any other value means no animation.
     */
    final int type;

    public ShakeAnimator(int type) {
        this.type = type;
    }

    private int getAnimRes() {
        int animRes = 0;
        if (type == 1) {
            animRes = ResourceAnimations.m4399ad_shake_anim_rotate;
        } else if (type == 2) {
            animRes = ResourceAnimations.m4399ad_shake_anim_translate;
        }
        return animRes;
    }

    /**
     * Nothing is scheduled when the type has no animation. Otherwise the runnable re-posts itself
     * after each run, so the animation restarts at 1.0 s, 3.2 s, 5.4 s and so on.
     */
    void shake(final View view) {
        final int animRes = getAnimRes();
        // Show shake animation.
        if (animRes != 0) {
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Animation animation =
                            AnimationUtils.loadAnimation(view.getContext(), animRes);
                    view.startAnimation(animation);
                    // Repeat the animation every 2.2 seconds.
                    view.postDelayed(this, 2200);
                }
            }, 1000);
        }
    }
}
