/*
 * Shows a non-touchable "close area" strip near the bottom of the screen, with a trash icon and a
 * label that switch to their pressed forms when a reported touch point falls inside the strip.
 * Builder converts dp and sp sizes to pixels and loads colors, strings and drawables into a Style,
 * then build creates the view. show adds the view to the WindowManager, hide removes it, and
 * onSizeChanged re-positions it while it is shown. The attached flag tracks whether the view is
 * currently in the window manager. Callers pass touch coordinates to updateCloseHighlight and read
 * the outcome from isHighlighted.
 */
package cn.m4399.operate;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;

@SuppressLint("ViewConstructor")
class FloatingBallView extends View implements ActivityWatcher.SizeCallback {
    private final Style style;
    private final WindowManager windowManager;
    private final WindowManager.LayoutParams layoutParams;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    private final RectF rect = new RectF();
    // Layout
    private int screenWidth;
    private int screenHeight;
    private boolean highlighted;
    // Add / Remove states
    private boolean attached;

    private FloatingBallView(Context context, Style style) {
        super(context);

        this.style = style;
        // 设置为不可触摸的窗口
        layoutParams = WindowHelper.createLayoutParams(context);
        // Touches pass through this window, so highlighting comes only from coordinates passed to
        // updateCloseHighlight.
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // 获取屏幕宽度与高度
        int[] screenSize = WindowHelper.getScreenSize(context);
        screenWidth = screenSize[0];
        screenHeight = screenSize[1];

        // 初始化
        paint.setTextAlign(Paint.Align.CENTER);

        paint.setTextSize(style.sizes.textSize);
    }

    static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /**
     * With ensure false the call only adds a view that is not yet attached; with ensure true it
     * also re-lays out an attached one. Example: a 1920 px screen height, areaHeight 150 and
     * margin 30 give y = 1740.
     */
    private void updateLayout(boolean ensure) {
        if (attached && !ensure) {
            return;
        }

        // Compute layout params
        layoutParams.x = 0;
        layoutParams.y = screenHeight - style.sizes.areaHeight - style.sizes.margin;

        // Update controller
        try {
            if (!attached) {
                attached = true;
                windowManager.addView(this, layoutParams);
            } else {
                windowManager.updateViewLayout(this, layoutParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void show() {
        updateLayout(false);
    }

    void updateCloseHighlight(int x, int y) {
        // Both coordinates are shifted by offset (30 dp, which is 90 px at density 3) before the
        // hit test.
        x += style.sizes.offset;
        y += style.sizes.offset;
        // 判断坐标是否落在取消区域内
        boolean in = x > (screenWidth - style.sizes.areaWidth) / 2 && x < (screenWidth + style.sizes.areaWidth) / 2;
        in = in && y > screenHeight - getHeight() - style.sizes.margin && y < screenHeight - style.sizes.margin;

        // Redraws only when the state flips, not on every move.
        if (in != highlighted) {
            highlighted = in;
            invalidate();
        }
    }

    void hide() {
        if (attached) {
            attached = false;
            try {
                // Removes the view synchronously; exceptions are printed and the flag stays
                // cleared.
                windowManager.removeViewImmediate(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSizeChanged(int width, int height) {
        screenWidth = width;
        screenHeight = height;

        // While hidden, the new size is only stored and is used by the next show.
        if (attached) {
            updateLayout(true);
        }
    }

    boolean isHighlighted() {
        return highlighted;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(Color.BLACK);
        // setColor resets alpha, so alpha is set afterwards; 80 of 255 gives a translucent black
        // pill, with radius r equal to half the height for rounded ends.
        paint.setAlpha(80);
        final float r = style.sizes.areaHeight >> 1;
        final float areaWidth = style.sizes.areaWidth;
        rect.set((getWidth() - areaWidth) / 2.0f, 0, (getWidth() + areaWidth) / 2.0f, getHeight());
        canvas.drawRoundRect(rect, r, r, paint);
        paint.setAlpha(255);

        final Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        final int iconSize = style.sizes.textSize;
        // Baseline that centers the glyphs vertically: ascent is negative, so subtracting the
        // average of ascent and descent moves the baseline below the midline.
        final int textY = (int) (getHeight() / 2 - ((fontMetrics.descent + fontMetrics.ascent) / 2));
        final int top = getHeight() / 2 - iconSize / 2;
        final int bottom = getHeight() / 2 + iconSize / 2;
        final Drawable icon = highlighted ? style.contents.trashIconPressed : style.contents.trashIcon;
        final String content = highlighted ? style.contents.closeTextPressed : style.contents.closeText;

        // Change text color if highlighted.
        paint.setColor(highlighted ? style.colors.highlightColor : style.colors.normalColor);
        // The text is centered half an icon to the right of the middle. Example: width 1080, icon
        // 39, text width 200 gives text 459..659 and, below, icon 401..440.
        canvas.drawText(content, (int) (iconSize + getWidth()) >> 1, textY, paint);

        int right = (getWidth() / 2 - ((int) paint.measureText(content)) / 2);
        int left = right - iconSize;
        icon.setBounds(left, top, right, bottom);
        icon.draw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // Width is forced to the screen width and height to areaHeight, both built with the mode
        // of the width spec.
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(screenWidth, widthMode);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(style.sizes.areaHeight, widthMode);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Resolved colors, pixel sizes and resources shared by the view and the builder that filled
     * them.
     */
    private static class Style {
        final Colors colors = new Colors();
        final Sizes sizes = new Sizes();
        final Contents contents = new Contents();

        class Colors {
            int normalColor;
            int highlightColor;
        }

        class Sizes {
            // 取消区域高度
            int areaHeight;
            // 取消区域宽度
            int areaWidth;
            // 取消区域底部边距
            int margin;
            // 取消区域「X关闭」字体大小
            int textSize;
            // 触摸点坐标的偏移
            int offset;
        }

        class Contents {
            Drawable trashIcon;
            Drawable trashIconPressed;
            String closeText;
            String closeTextPressed;
        }
    }

    static class Builder {
        private final Context context;
        private final Style style;

        private Builder(Context context) {
            this.context = context;
            style = new Style();
            initStyle();
        }

        private void initStyle() {
            // 适应不同的屏幕密度
            float density = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics());
            float scaledDensity = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1, context.getResources().getDisplayMetrics());

            style.colors.normalColor = Color.WHITE;
            style.colors.highlightColor = Color.parseColor("#ff9515");
            style.sizes.areaHeight = (int) (50 * density);
            style.sizes.areaWidth = (int) (300 * density);
            style.sizes.margin = (int) (10 * density);
            // textSize is in sp and is also used as the icon's edge length in onDraw.
            style.sizes.textSize = (int) (13 * scaledDensity);
            style.sizes.offset = (int) (30 * density);
            style.contents.closeText = ResourceHelper.getString(ResourceHelper.getStringId("m4399_ope_fab_close_area_content"));
            style.contents.closeTextPressed = ResourceHelper.getString(ResourceHelper.getStringId("m4399_ope_fab_close_area_content_in"));
            style.contents.trashIcon = ResourceHelper.getDrawable(ResourceHelper.getDrawableId("m4399_ope_ball_rubbish"));
            style.contents.trashIconPressed = ResourceHelper.getDrawable(ResourceHelper.getDrawableId("m4399_ope_ball_rubbish_in"));
        }

        FloatingBallView build() {
            // Each call creates a new view sharing this builder's single Style instance.
            return new FloatingBallView(context, style);
        }
    }
}
