/*
 * Both animations move the activity's content view along Y by the full screen height, so the
 * page's contents slide rather than the window. The exit animation finishes the activity only when
 * its slide ends. startActivity launches through the activity and bundle that
 * ActivityOptionsFactory stored.
 */
package sdk.ad.core.util.anim;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * Starts and ends the sdk's pages: a page slides up from the bottom of the screen and slides back
 * down when it closes.
 */
public class ActivityAnimator {
    public static void startActivity(Intent intent, ActivityOptionsFactory options) {
        // The calling activity is the one held in the options, not a separate argument.
        options.activity.startActivity(intent, options.options);
    }

    public static void playEnterAnimation(Activity activity, int duration, AnimationEndListener listener) {
        View content = activity.findViewById(android.R.id.content);
        float height = activity.getResources().getDisplayMetrics().heightPixels;
        // The view starts one screen height below its place and ends at 0. On a screen 1920 pixels
        // high it goes from 1920 to 0.
        ObjectAnimator animator = ObjectAnimator.ofFloat(content, View.TRANSLATION_Y, height, 0f);
        animator.setDuration(duration);
        animator.addListener(listener);
        animator.start();
    }

    public static void playExitAnimation(final Activity activity, int duration) {
        View content = activity.findViewById(android.R.id.content);
        float height = activity.getResources().getDisplayMetrics().heightPixels;
        ObjectAnimator animator = ObjectAnimator.ofFloat(content, View.TRANSLATION_Y, 0f, height);
        animator.setDuration(duration);
        animator.addListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // overridePendingTransition(0, 0) right after finish turns off the system's
                // closing animation, because the slide has already played.
                activity.finish();
                activity.overridePendingTransition(0, 0);
            }
        });
        animator.start();
    }
}
