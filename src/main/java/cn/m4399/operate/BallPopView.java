/*
 * Draws a white speech-bubble view with a pointer on one edge, an optional accent title, wrapped
 * body text, a close icon in the top-right corner and a count line. It records tap areas for these
 * while drawing and routes taps to them. BallBuilder fills a Style with density-scaled defaults,
 * and EdgeLayout picks the edge and margin where the pointer sits. The static layoutLines and
 * computeHintOffset fill the model's lines and heights, which measureHeight and the draw steps
 * then read. During onDraw one shared Paint and the running baseline cursorY pass from title to
 * lines to count, so the order of those steps matters.
 */
package cn.m4399.operate;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ViewConstructor")
class BallPopView extends View {
    /**
     * Static and shared by all instances, and set only in the constructor, so at least one view
     * must exist before layoutLines handles a model with hasLook; otherwise clickLookText is still
     * null.
     */
    private static String nextText, clickLookText;

    /**
     * Reused on every draw so onDraw allocates nothing; bounds holds the bubble body inside the
     * edge margins.
     */
    private final RectF bounds = new RectF();
    private final Path arrowPath = new Path();
    /**
     * Tap rectangles written during drawing and read by onTouchEvent, so taps only hit areas from
     * the most recent draw.
     */
    private final Rect iconRect = new Rect();
    private final Rect lookRect = new Rect();
    private final Rect countRect = new Rect();

    final Style style;
    final EdgeLayout layout;
    /**
     * A single Paint shared by every draw step; each step resets color, alpha and size through a
     * setup method before use.
     */
    final Paint paint;

    PopMessages.TextModel model;
    private PopMessages.ClickListener listener;
    /**
     * Baseline cursor that moves down as title, lines and count are drawn; onDraw resets it at the
     * start of each pass.
     */
    private int cursorY;

    BallPopView(Context context, Style style) {
        super(context);

        this.style = style;
        this.layout = new EdgeLayout();

        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);

        nextText = ResourceHelper.getString(ResourceHelper.getStringId("m4399_ope_fab_next"));
        clickLookText = ResourceHelper.getString(ResourceHelper.getStringId("m4399_ope_fab_click_look"));
    }

    static BallBuilder create(Context context) {
        return new BallBuilder(context);
    }

    static class BallBuilder {
        private final Context context;
        private final Style style;

        private BallBuilder(Context context) {
            this.context = context;
            this.style = new Style();
            applyDefaults();
        }

        /**
         * Each size is written as N * 2 * dp (or sp), so padding is 16dp, icon 22dp, width 200dp
         * and height 85dp.
         */
        private void applyDefaults() {
            final float dp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics());
            final float sp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1, context.getResources().getDisplayMetrics());

            style.sizes.padding = (int) (8 * 2 * dp);
            style.sizes.lineGap = (int) (5 * 2 * sp);
            style.sizes.arrowGap = (int) (4 * 2 * dp);
            style.sizes.iconGap = style.sizes.arrowGap;
            style.sizes.iconSize = (int) (11 * 2 * dp);
            style.sizes.titleTextSize = (int) (7 * 2 * sp);
            style.sizes.bodyTextSize = (int) (6 * 2 * sp);
            style.sizes.arrowWidth = style.sizes.arrowGap;
            // The pointer's base length is its depth times √2, e.g. depth 8 px gives base (int)
            // 11.31 = 11 px.
            style.sizes.arrowHeight = (int) (style.sizes.arrowWidth * 1.414213562373095f);
            style.sizes.height = (int) (42.5f * 2 * dp);
            style.sizes.width = (int) (100 * 2 * dp);
            // Text wraps at the bubble width minus padding on both sides and the arrow gap, e.g.
            // 200 − 32 − 8 = 160 dp.
            style.sizes.textWidth = style.sizes.width - style.sizes.padding * 2 - style.sizes.arrowGap;
            style.sizes.iconMargin = (int) (5 * 2 * dp);

            style.colors.accent = Color.parseColor("#ff9515");
            style.colors.textColor = Color.BLACK;
            style.colors.countColor = Color.BLACK;

            style.icon.drawable = ResourceHelper.getDrawable(ResourceHelper.getDrawableId("m4399_ope_ball_pop_delete"));
        }

        Style getStyle() {
            return style;
        }
    }

    static class Style {
        final ColorStyle colors;
        final SizeStyle sizes;
        final IconStyle icon;

        Style() {
            colors = new ColorStyle();
            sizes = new SizeStyle();
            icon = new IconStyle();
        }

        static class ColorStyle {
            int accent;
            int textColor;
            int countColor;
        }

        static class SizeStyle {
            int width;
            int height;
            int iconSize;

            int titleTextSize;
            int bodyTextSize;

            int padding;
            int lineGap;
            int arrowGap;
            int iconGap;

            int arrowWidth;
            int arrowHeight;
            int textWidth;

            int iconMargin;
        }

        static class IconStyle {
            Drawable drawable;
        }
    }

    // Edge
    static class EdgeLayout {
        /**
         * Side codes, as drawArrow reads them: 1 left, 2 right, 3 top, any other value bottom;
         * only the margin on that side is non-zero.
         */
        int left, top, right, bottom, side;
        /**
         * Fractions of the view's width and height that place the pointer tip along its edge.
         */
        float ratioX, ratioY;

        void setOffset(float ratioX, float ratioY) {
            this.ratioX = ratioX;
            this.ratioY = ratioY;
        }

        /**
         * Clears all four margins first, so switching sides never leaves a margin on the old edge;
         * unknown side codes fall back to the right.
         */
        void setSideMargin(int side, int offset) {
            this.side = side;
            top = right = left = bottom = 0;
            switch (side) {
                case 1:
                    left = offset;
                    break;
                case 3:
                    top = offset;
                    break;
                case 4:
                    bottom = offset;
                    break;
                case 2:
                default:
                    right = offset;
            }
        }
    }

    private void drawArrow(Canvas canvas) {
        setupPaint();
        // Body rectangle inset by the pointer margin, leaving that strip free for the triangle
        // drawn below.
        bounds.set(layout.left, layout.top, getWidth() - layout.right,
                getHeight() - layout.bottom);

        // Corner radius reuses the arrow width.
        canvas.drawRoundRect(bounds, style.sizes.arrowWidth, style.sizes.arrowWidth, paint);

        float x1, y1, x2, y2, x3, y3;
        x1 = layout.ratioX * getWidth();
        y1 = layout.ratioY * getHeight();

        // The tip sits on the chosen edge; the base lies arrowWidth inward and spans arrowHeight
        // centered on the tip. Example: side 2, width 400, ratioY 0.5, height 170 puts the tip at
        // (400, 85) and the base at x 384, y 79.5 to 90.5.
        if (layout.side == 2) {
            x1 = getWidth();
            x2 = x1 - style.sizes.arrowWidth;
            y2 = y1 - (style.sizes.arrowHeight >> 1);
            x3 = x2;
            y3 = y1 + (style.sizes.arrowHeight >> 1);
        } else if (layout.side == 1) {
            x1 = 0;
            x2 = x1 + style.sizes.arrowWidth;
            y2 = y1 - (style.sizes.arrowHeight >> 1);
            x3 = x2;
            y3 = y1 + (style.sizes.arrowHeight >> 1);
        } else if (layout.side == 3) {
            y1 = 0;
            x2 = x1 - (style.sizes.arrowHeight >> 1);
            y2 = y1 + style.sizes.arrowWidth;
            x3 = x1 + (style.sizes.arrowHeight >> 1);
            y3 = y2;
        } else {
            // Bottom
            y1 = getHeight();
            x2 = x1 - (style.sizes.arrowHeight >> 1);
            y2 = y1 - style.sizes.arrowWidth;
            x3 = x1 + (style.sizes.arrowHeight >> 1);
            y3 = y2;
        }

        arrowPath.reset();
        arrowPath.moveTo(x1, y1);
        arrowPath.lineTo(x2, y2);
        arrowPath.lineTo(x3, y3);
        arrowPath.close();

        canvas.drawPath(arrowPath, paint);
    }

    /**
     * Must run before measuring or drawing, because measureHeight and drawLines read the lines and
     * heights set here.
     */
    static void layoutLines(PopMessages.TextModel model, Paint paint, Style.SizeStyle sizes) {
        model.lines = model.hasLook ?
                appendLookLine(model, paint, sizes.textWidth) :
                splitLines(model, paint, sizes.textWidth);

        final int N = model.lines.length, gap = sizes.arrowGap;
        final int fontHeight = sizes.bodyTextSize;
        model.lineHeight = fontHeight + gap;
        // Line spacing is arrowGap, which matches how drawLines advances; e.g. body 24 px, gap 16
        // px, 3 lines gives lineHeight 40 and linesHeight 72 + 32 = 104.
        model.linesHeight = (N * fontHeight) + (N - 1) * gap;
    }

    static void computeHintOffset(PopMessages.TextModel model, Style.SizeStyle sizes) {
        // Zero without a hint; otherwise the same title height plus gap that drawTitle moves the
        // cursor by.
        model.hintOffset = !TextUtil.isNotEmpty(model.hint) ? 0 : sizes.titleTextSize + sizes.lineGap;
    }

    /**
     * Strict comparisons, so a touch exactly on a rectangle edge misses.
     */
    private boolean contains(Rect rect, float x, float y) {
        return x > rect.left && x < rect.right && y > rect.top && y < rect.bottom;
    }

    private static String[] appendLookLine(PopMessages.TextModel model, Paint paint, int width) {
        String[] lines = splitLines(model, paint, width);
        // Empty text stays empty, so no look label is added.
        if (0 == lines.length) return lines;

        String last = lines[lines.length - 1];
        float endWidth = paint.measureText(last + clickLookText);
        // The label joins the last line only if the combined width fits; otherwise it becomes its
        // own extra line.
        if (endWidth < width) {
            lines[lines.length - 1] = last + clickLookText;
        } else {
            String[] newLines = new String[lines.length + 1];
            System.arraycopy(lines, 0, newLines, 0, lines.length);
            newLines[lines.length] = clickLookText;

            return newLines;
        }

        return lines;
    }

    private void drawIcon(Canvas canvas) {
        // The icon is a square of side iconGap, placed iconGap in from the bubble's top-right
        // corner.
        int left = getWidth() - style.sizes.iconGap * 2 - layout.right;
        int top = style.sizes.iconGap + layout.top;
        int right = getWidth() - style.sizes.iconGap - layout.right;
        int bottom = style.sizes.iconGap * 2 + layout.top;

        Drawable drawable = style.icon.drawable;
        drawable.setBounds(left, top, right, bottom);
        // The tap area is larger than the icon by iconMargin on every side.
        iconRect.set(left - style.sizes.iconMargin, top - style.sizes.iconMargin,
                right + style.sizes.iconMargin, bottom + style.sizes.iconMargin);
        drawable.draw(canvas);
    }

    private static String[] splitLines(PopMessages.TextModel model, Paint paint, int width) {
        List<String> list = new ArrayList<>();

        // Shrink the end index until the slice fits, then continue from there with the full length
        for (int end = model.text.length(), start = 0; start < end; end--) {
            // Tries the longest remaining slice first and shortens it one character at a time.
            // Example: "abcdef" where four characters fit gives "abcd", then "ef". If a single
            // character is wider than width, end falls to start and the rest of the text yields no
            // lines.
            if (paint.measureText(model.text, start, end) <= width) {
                list.add(model.text.substring(start, end));
                start = end;
                // Set one past the length because the loop's end-- runs next, so the following
                // search starts from the full remaining text.
                end = model.text.length() + 1;
            }
        }

        String[] lines = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            lines[i] = list.get(i);
        }
        list.clear();

        return lines;
    }

    private void drawLines(Canvas canvas) {
        // Without a title the first baseline starts lower, e.g. padding 32 + top 0 becomes 48.
        if (!TextUtil.isNotEmpty(model.hint)) {
            cursorY *= 1.5;
        }
        setupBodyPaint();
        final String[] lines = model.lines;
        // Every line but the last is drawn here; the last is drawn separately so the look label
        // can follow it.
        for (int i = 0; i < lines.length - 1; i++) {
            String line = lines[i];
            int pay = cursorY + style.sizes.bodyTextSize;

            canvas.drawText(line, style.sizes.padding + layout.left, pay, paint);
            cursorY = pay + style.sizes.arrowGap;
        }

        // An empty model draws no body text and leaves cursorY where it was.
        if (lines.length == 0) return;
        String last = lines[lines.length - 1];
        int pay = cursorY + style.sizes.bodyTextSize;
        // The label is drawn in accent color just after the width of the shortened last line, and
        // its tap area, padded by iconMargin, is stored in lookRect.
        if (model.hasLook) {
            last = last.substring(0, last.length() - 4);
            float width = paint.measureText(last);
            setupLookPaint();
            canvas.drawText(clickLookText,
                    style.sizes.padding + width + layout.left, pay, paint);

            int start = (int) (style.sizes.padding + width + layout.left);
            int end = (int) (start + paint.measureText(clickLookText));
            lookRect.set(start - style.sizes.iconMargin, cursorY, end +
                    style.sizes.iconMargin, pay + style.sizes.iconMargin);
        }
        // Restores body color and alpha, since setupLookPaint switched them for the label.
        setupBodyPaint();
        canvas.drawText(last, style.sizes.padding + layout.left, pay, paint);
        cursorY = pay + style.sizes.arrowGap;
    }

    private void drawCount(Canvas canvas) {
        if (isExpanded()) return;

        // nextText is a format string that takes the count.
        String text = String.format(nextText, getCount());
        setupCountPaint();

        int left = (int) (getWidth() - layout.right - style.sizes.iconSize - paint.measureText(nextText));
        int pay = cursorY + style.sizes.bodyTextSize;
        // When no body text drawing
        if (getHeight() == style.sizes.height) {
            // At the minimum height the count sits one padding above the bottom instead of
            // following the text.
            pay = getHeight() - style.sizes.padding;
        }
        canvas.drawText(text, left, pay, paint);

        // countRect spans the drawn text plus iconMargin, from the cursor to just below the
        // baseline.
        int right = (int) (left + paint.measureText(text));
        countRect.set(left - style.sizes.iconMargin, cursorY, right + style.sizes.iconMargin,
                pay + style.sizes.iconMargin);
    }

    private void drawTitle(Canvas canvas) {
        if (!TextUtil.isNotEmpty(model.hint)) return;

        setupTitlePaint();
        int pay = cursorY + style.sizes.titleTextSize;

        canvas.drawText(model.hint, style.sizes.padding + layout.left, pay, paint);
        cursorY = pay + style.sizes.lineGap;
    }

    /**
     * When not expanded, one more lineHeight is reserved for the count row drawn by drawCount.
     */
    private float contentHeight() {
        return isExpanded() ? model.linesHeight + model.hintOffset :
                model.linesHeight + model.hintOffset + model.lineHeight;
    }

    private void notifyClick() {
        if (null != listener) listener.onClick();
    }

    private void setupPaint() {
        paint.setColor(Color.WHITE);
        paint.setAlpha(255);
    }

    private void setupLookPaint() {
        paint.setTextSize(style.sizes.bodyTextSize);
        paint.setColor(style.colors.accent);
        paint.setAlpha(255);
    }

    /**
     * Body text is drawn at half alpha (128) and the count at about a quarter (66), both at body
     * size.
     */
    void setupBodyPaint() {
        paint.setColor(style.colors.textColor);
        paint.setAlpha(128);
        paint.setTextSize(style.sizes.bodyTextSize);
    }

    void setupCountPaint() {
        paint.setColor(style.colors.countColor);
        paint.setAlpha(66);
        paint.setTextSize(style.sizes.bodyTextSize);
    }

    void setupTitlePaint() {
        paint.setTextSize(style.sizes.titleTextSize);
        paint.setColor(style.colors.accent);
        paint.setAlpha(255);
    }

    void setListener(PopMessages.ClickListener listener) {
        this.listener = listener;
    }

    boolean isExpanded() {
        throw new NullPointerException();
    }

    boolean isCountVisible() {
        throw new NullPointerException();
    }

    int getCount() {
        throw new NullPointerException();
    }

    void onNextClick(boolean animate) {
    }

    void onCountClick(boolean animate) {
    }

    int measureHeight() {
        if (null == model) return 0;

        // Content plus top and bottom padding. A short bubble with a title grows to the minimum
        // height; one without a title only gets one extra padding.
        int result = (int) (contentHeight() + style.sizes.padding * 2);
        if (result < style.sizes.height) {
            result = TextUtil.isNotEmpty(model.hint) ? style.sizes.height : result
                    + style.sizes.padding;
        }

        // Top and bottom pointers take vertical space, so the arrow depth is added; left and right
        // pointers fit inside the fixed width.
        if (layout.side == 3 || layout.side == 4)
            result += style.sizes.arrowWidth;

        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (null == model) return;

        drawArrow(canvas);
        // The cursor starts below the top padding and any top pointer margin.
        cursorY = style.sizes.padding + layout.top;

        drawTitle(canvas);
        drawLines(canvas);
        drawIcon(canvas);
        drawCount(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both sizes reuse the width spec's mode; with no model the view measures 0 by 0.
        int mode = MeasureSpec.getMode(widthMeasureSpec);
        if (null == model) super.onMeasure(MeasureSpec.makeMeasureSpec(0, mode),
                MeasureSpec.makeMeasureSpec(0, mode));
        else
            super.onMeasure(MeasureSpec.makeMeasureSpec(style.sizes.width, mode),
                    MeasureSpec.makeMeasureSpec(measureHeight(), mode));
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (null == model) return false;

        // Only ACTION_DOWN is tested, so a tap acts on touch-down. The icon is checked first, then
        // the look label (only when hasLook), then the count.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            float x = event.getX();
            float y = event.getY();

            if (contains(iconRect, x, y)) {
                onNextClick(true);
            } else {
                if (model.hasLook && contains(lookRect, x, y)) {
                    notifyClick();
                } else if (isCountVisible() && contains(countRect, x, y)) {
                    onCountClick(true);
                }
            }
        }
        // Consumes every event while a model is set, so the view keeps getting the rest of each
        // gesture.
        return true;
    }
}
