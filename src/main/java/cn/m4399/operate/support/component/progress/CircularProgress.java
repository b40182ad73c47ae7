/*
 * Draws an open ring in one colour and spins its view. attach installs the drawable and starts an
 * endless linear rotation; start does the same with the library's progress colour and the default
 * stroke. The drawing itself never changes: the motion comes entirely from the view animation.
 */
package cn.m4399.operate.support.component.progress;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import cn.m4399.operate.ResourceHelper;

/**
 * A spinner: an open ring drawn in one colour, turned by a rotate animation on its image view.
 */
public class CircularProgress extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    private CircularProgress(int color, float strokeWidth) {
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        // Round caps give both ends of the gap rounded tips.
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * Shows the spinner in the view; a stroke width of 0 dp takes 3 dp.
     */
    public static void attach(ImageView view, int color, int strokeDp) {
        // A strokeDp of 0 or less falls back to 3 dp, converted to pixels.
        view.setImageDrawable(new CircularProgress(color, ResourceHelper.dpToPx(strokeDp > 0 ? strokeDp : 3)));
        // The pivot is half the view's own width and height, so the ring turns in place, one full
        // turn every 1000 ms at a steady speed, repeated forever.
        RotateAnimation rotate = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(1000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        view.startAnimation(rotate);
    }

    public static void start(ImageView view) {
        attach(view, ResourceHelper.getColor(ResourceHelper.getColorId("m4399_color_progress")), 0);
    }

    @Override
    public void draw(Canvas canvas) {
        // The stroke is centred on the arc's path, so insetting by half its width keeps it inside
        // the bounds; 48 px bounds with a 6 px stroke put the path at 3..45.
        float inset = paint.getStrokeWidth() / 2;
        bounds.set(getBounds());
        bounds.inset(inset, inset);
        // Sweeps 270 degrees from 0 (three o'clock) and leaves a 90-degree gap; useCenter false
        // draws the arc alone, with no wedge.
        canvas.drawArc(bounds, 0, 270, false, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because most of the bounds stay transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
