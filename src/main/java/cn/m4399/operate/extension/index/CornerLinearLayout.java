/*
 * A linear layout whose drawing is clipped to 10 dp rounded corners on two sides. The orientation
 * is read once, in the constructor: portrait rounds the top two corners and landscape the left
 * two. On API 21 and above the clipping uses a view outline. Below that it uses a clip path built
 * from the size cached in onMeasure.
 */
package cn.m4399.operate.extension.index;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.LinearLayout;

public class CornerLinearLayout extends LinearLayout {
    /**
     * Radius pairs (x, y) in Path.addRoundRect order: top-left, top-right, bottom-right,
     * bottom-left.
     */
    private final float[] cornerRadii = {0, 0, 0, 0, 0, 0, 0, 0};
    private final int cornerRadius = DialogHelper.dpToPx(10);
    private final boolean useBottomCorners;

    private int measuredWidth;
    private int measuredHeight;

    public CornerLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The panel sits at the bottom in portrait, so that is when its top corners are rounded
        // (this flag's branch); in landscape it sits on the right with its left corners rounded.
        this.useBottomCorners = DialogHelper.isPortrait();
        // Portrait puts the radius at top-left and top-right; landscape puts it at top-left and
        // bottom-left. Bottom-right is always 0.
        setCornerRadii(cornerRadius,
                useBottomCorners ? cornerRadius : 0, 0,
                useBottomCorners ? 0 : cornerRadius);
    }

    private void setCornerRadii(float leftRadius, float rightRadius, float tlRadius, float blRadius) {
        cornerRadii[0] = cornerRadii[1] = leftRadius;
        cornerRadii[2] = cornerRadii[3] = rightRadius;
        cornerRadii[4] = cornerRadii[5] = tlRadius;
        cornerRadii[6] = cornerRadii[7] = blRadius;
    }

    @SuppressLint("DrawAllocation")
    @Override
    public void onDraw(Canvas canvas) {
        if (Build.VERSION.SDK_INT >= 21) {
            ViewOutlineProvider provider = new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    // Outline.setRoundRect takes one radius for all corners, so the rect is
                    // stretched past the side that must stay square. Portrait adds cornerRadius to
                    // the height, which pushes the bottom corners off the view; landscape adds it
                    // to the width, which pushes the right corners off.
                    outline.setRoundRect(0, 0, view.getWidth() +
                                    (useBottomCorners ? 0 : cornerRadius),
                            view.getHeight() +
                                    (useBottomCorners ? cornerRadius : 0),
                            cornerRadius);
                }
            };
            setOutlineProvider(provider);
            // Clipping to the outline makes the view's content, children included, draw inside the
            // rounded shape.
            setClipToOutline(true);
        } else {
            // This branch depends on onMeasure having cached the size before drawing, and offsets
            // the clip by the current scroll.
            int left = getScrollX();
            int top = getScrollY();
            float right = left + measuredWidth;
            float bottom = top + measuredHeight;
            Path path = new Path();
            path.addRoundRect(new RectF(0, top, right, bottom), cornerRadii, Path.Direction.CW);
            canvas.clipPath(path);
        }

        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measuredWidth = getMeasuredWidth();
        measuredHeight = getMeasuredHeight();
    }
}
