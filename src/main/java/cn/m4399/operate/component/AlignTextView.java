/*
 * A view that draws text justified to both edges, with a small markup: a font tag with a color, b,
 * b wrapping a font tag, and br. parseText turns the text into one CharCell per character, each
 * carrying a color, a bold flag or a newline marker. onMeasure calls measureHeight, which measures
 * each cell, breaks the cells into TextLine rows and spreads a full row's leftover width as extra
 * spacing between its characters. onDraw then draws those rows. Rows are rebuilt only during
 * measurement, so a content change needs requestLayout to show.
 */
package cn.m4399.operate.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import cn.m4399.operate.ResourceHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 两端对齐文本显示类，根据当前显示宽度，将文字内容自动折行并两端对齐，同时可使用 font、b、br 标签修改单个文字的颜色、加粗以及换行
 */
public class AlignTextView extends View {

    /**
     * Pixels per sp and per dp, fixed at construction and used to convert every size setter.
     */
    private final float spScale;
    private final float dpScale;

    /**
     * 文本画笔
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    /**
     * 文本文字大小，单位为 px
     */
    private float textSize;
    /**
     * 文本文字颜色
     */
    private int textColor;
    /**
     * Horizontal inset applied on both sides; it shrinks the width available for wrapping.
     */
    private float paddingX;
    private float paddingY;
    /**
     * Height of one row in px, taken from bold font metrics in updatePaint.
     */
    private float lineHeight;
    /**
     * Gap in px added between consecutive rows.
     */
    private float lineSpacing;

    /**
     * 折行后的各行内容
     */
    private final List<TextLine> lines = new ArrayList<>();
    /**
     * 文本内容的原始字符
     */
    private final List<CharCell> cells = new ArrayList<>();

    /**
     * 文本内容，支持标记符：font、b、br
     */
    private String text = "";

    public AlignTextView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        spScale = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1, getResources().getDisplayMetrics());
        dpScale = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        init();
    }

    /**
     * 以指定区间的字符构建一行
     *
     * @param start 起始字符坐标
     * @param end   终止字符坐标
     * @param spacing 字符之间增加的间距
     * @return 构建的行信息
     */
    private TextLine createLine(int start, int end, float spacing) {
        // 设置行信息
        TextLine line = new TextLine();
        // Rows cover the half-open range [start, end) and share the CharCell objects in cells, so
        // widths set during measurement are the ones drawn. When start equals end the row is
        // empty.
        line.cells = new CharCell[end - start];
        line.spacing = spacing;
        // 构建行字符并设置
        int i = start;
        while (i < end) {
            line.cells[i - start] = cells.get(i);
            ++i;
        }
        return line;
    }

    private void parseText() {
        cells.clear();
        // Group 1 and 2 hold a font color and text, group 3 and 4 a bold font's color and text,
        // and group 5 a bold text; br fills no group. Tagged text uses \S, so tags whose text
        // contains whitespace do not match and stay as literal characters. Color.parseColor throws
        // IllegalArgumentException for an unknown color, and that propagates out of parseText.
        Pattern pattern = Pattern.compile(
                "<font\\s+?color=[\"'](\\S+?)[\"']\\s*?>(\\S+?)</font\\s*?>" +
                        "|<b\\s*?>\\s*?<font\\s+?color=[\"'](\\S+?)[\"']\\s*?>(\\S+?)</font\\s*?>" +
                        "\\s*?</b\\s*?>" +
                        "|<b\\s*?>(\\S*?)</b\\s*?>" +
                        "|<br\\s*?/\\s*?>");
        // 查找文本中的所有标记符
        int at = 0, end;
        List<RichSegment> spans = new ArrayList<>();
        Matcher matcher = pattern.matcher(text);
        // First pass: collect every markup match in order, before any cells are built.
        while (matcher.find()) {
            RichSegment span = new RichSegment();
            span.raw = matcher.group(0);
            if (matcher.group(1) != null) {
                span.color = Color.parseColor(matcher.group(1));
                span.text = matcher.group(2);
            } else if (matcher.group(3) != null) {
                span.color = Color.parseColor(matcher.group(3));
                span.text = matcher.group(4);
                span.bold = true;
            } else if (matcher.group(5) != null) {
                span.text = matcher.group(5);
                span.bold = true;
                span.color = textColor;
            } else {
                // The br tag is recorded as the text "enter". The second loop turns any segment
                // whose text is exactly "enter" into a line break, including a tagged word enter.
                span.text = "enter";
            }
            spans.add(span);
        }
        for (RichSegment s : spans) {
            // Searches from at, the end of the previous tag, so each match is located after the
            // text already consumed.
            end = text.indexOf(s.raw, at);
            for (int i = at; i < end; ++i) {
                // 添加分段之前的普通文本，带默认颜色
                CharCell cell = new CharCell(textColor);
                cell.text = String.valueOf(text.charAt(i));
                cells.add(cell);
            }
            if (s.text.isEmpty()) {
                continue;
            }
            // A newline cell has empty text and keeps width 0; measureHeight ends the row there.
            if (s.text.equals("enter")) { // 设置换行
                CharCell cell = new CharCell(textColor);
                cell.text = "";
                cell.newline = true;
                cells.add(cell);
            } else {
                // 添加具备不同颜色的字符段落
                char[] chars = s.text.toCharArray();
                // One cell per char of the tagged text. For a plain b tag the segment color is the
                // default textColor.
                for (char c : chars) {
                    String ch = String.valueOf(c);
                    CharCell cell = new CharCell(textColor);
                    cell.text = ch;
                    cell.color = s.color;
                    cell.bold = s.bold;
                    cells.add(cell);
                }
            }
            // Skips past the tag's raw characters so they are not emitted as plain text.
            at = end + s.raw.length();
        }
        // Any text after the last tag becomes default-colored cells.
        for (int i = at; i < text.length(); ++i) {
            // 添加分段之后的普通文本，带默认颜色
            CharCell cell = new CharCell(textColor);
            cell.text = String.valueOf(text.charAt(i));
            cells.add(cell);
        }
    }

    /**
     * 设置默认文字颜色
     */
    private void setTextColor(int colorId) {
        textColor = colorId;
        paint.setColor(colorId);
    }

    /**
     * 绘制单行
     */
    private void drawLine(final Canvas canvas, final TextLine line, float y) {
        // x advances by each cell's measured width plus the row's justification spacing. Widths
        // come from measureHeight, so drawing depends on a prior measure.
        float x = paddingX;
        int len = line.cells.length;
        for (int i = 0; i < len; ++i) {
            CharCell cell = line.cells[i];
            paint.setTypeface(cell.bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            paint.setColor(cell.color);
            canvas.drawText(cell.text, x, y, paint);
            x += cell.width + line.spacing;
        }
    }

    /**
     * 更新文字内容
     */
    private void updateText(String newText) {
        // null leaves the current content unchanged; an empty string clears it.
        if (newText != null) {
            text = newText;
            parseText();
            updatePaint();

            // Triggers onMeasure, which rebuilds lines from the new cells and resizes the view.
            requestLayout();
        }
    }

    /**
     * 初始化布局参数以及画笔参数等
     */
    private void init() {
        textColor = Color.BLACK;
        // Defaults: 13 sp text, 1 dp padding, and line spacing of a tenth of the text size in px.
        textSize = 13 * spScale;
        // 边距
        paddingX = 1 * dpScale;
        paddingY = 1 * dpScale;
        lineSpacing = 0.1f * textSize;
        text = "";
        parseText();
        updatePaint();
        // 初始化画笔
        paint.setColor(textColor);
        paint.setTextSize(textSize);
    }

    /**
     * 更新画笔样式信息
     */
    private void updatePaint() {
        paint.setTextSize(textSize);
        // lineHeight is taken from bold metrics, so every row is that tall whatever the cell
        // styles. drawLine and measureHeight reset the typeface for each cell.
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        lineHeight = metrics.bottom - metrics.top;
    }

    /**
     * 设置文本行间距
     */
    private void setLineSpacing(float spacing) {
        // Given in dp and converted to px, unlike the default in init, which is derived from the
        // text size.
        lineSpacing = spacing * dpScale;
    }

    /**
     * 计算预计绘制所需要的高度
     *
     * @param width Layout 给定的宽度
     * @return 实测高度
     */
    private float measureHeight(final float width) {
        lines.clear();

        float labelWidth = 0;
        // Example: with an available width of 100 and 12 px cells, the ninth cell brings the total
        // to 108. The first eight cells then form a row with spacing (100 - 108 + 12) / 8 = 0.5,
        // and the ninth starts the next row with labelWidth 12.
        float availableWidth = width - 2 * paddingX;
        int lineCount = 0, lastStart = 0, len = cells.size();
        for (int i = 0; i < len; ++i) {
            // 获取字符的基本信息
            CharCell cell = cells.get(i);
            // A br ends the row before the marker with spacing 0, so that row is not justified.
            // The marker cell itself is left out of both rows.
            if (cell.newline) {
                lines.add(createLine(lastStart, i, 0));
                lastStart = i + 1;
                labelWidth = 0;
                ++lineCount;
            } else {
                // 计算当前行已有长度
                paint.setTypeface(cell.bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                cell.width = paint.measureText(cell.text);
                labelWidth += cell.width;
                if (labelWidth > availableWidth) {
                    // 若已超长，则当前字符加入下一行
                    lines.add(createLine(lastStart, i,
                            (availableWidth - labelWidth + cell.width) / (i - lastStart)));
                    lastStart = i;
                    labelWidth = cell.width;
                    ++lineCount;
                }
            }
        }
        // 添加文本末尾的未折行内容
        lines.add(createLine(lastStart, len, 0));

        // Rows = lineCount + 1. Example: 2 breaks with lineHeight 20, lineSpacing 2 and paddingY 1
        // give 2*2 + 3*20 + 2 = 66 px.
        return lineCount * lineSpacing + (lineCount + 1) * lineHeight + paddingY * 2;
    }

    /**
     * 设置文字字体大小
     */
    private void setFontSize(float textSize) {
        // lineHeight is not recomputed here; updateText does that through updatePaint, so
        // setContent calls this first.
        this.textSize = textSize * spScale;
        paint.setTextSize(this.textSize);
    }

    /**
     * 设置边距
     *
     * @param dp 边距（单位： dp）
     */
    public void setHorizontalPadding(float dp) {
        paddingX = dp * dpScale;
    }

    /**
     * 设置文本内容，包括文字颜色、行间距以及文字大小
     *
     * @param content     显示内容
     * @param textColor   文字颜色资源
     * @param lineSpacing 行间距
     * @param textSize    显示文字大小
     */
    public void setContent(String content, int textColor, int lineSpacing, int textSize) {
        // Empty content hides the view with GONE but still stores colors, sizes and text.
        int visibility = TextUtils.isEmpty(content) ? GONE : VISIBLE;
        setVisibility(visibility);
        setTextColor(ResourceHelper.getColor(textColor));
        setLineSpacing(lineSpacing);
        setFontSize(textSize);
        updateText(content);
    }

    /**
     * 设置边距
     *
     * @param dp 边距（单位： dp）
     */
    public void setVerticalPadding(float dp) {
        paddingY = dp * dpScale;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);

        // The first baseline sits at textSize below the top padding, using the text size as an
        // estimate of the ascent.
        float top = textSize + paddingY;
        for (int i = 0; i < lines.size(); ++i) {
            drawLine(canvas, lines.get(i), top);
            top += lineHeight + lineSpacing;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is used as given, whatever the measure mode. The height is forced to the
        // computed value with EXACTLY, ignoring the parent's height spec.
        int sw = MeasureSpec.getSize(widthMeasureSpec);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) measureHeight(sw), MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * One wrapped row: its cells and the extra gap drawn after each cell.
     */
    private static class TextLine {
        /**
         * 该行字符组成的数组
         */
        CharCell[] cells;
        /**
         * 该行字符之间增加的间距
         */
        float spacing;
    }

    /**
     * One displayed character; a newline cell carries no glyph.
     */
    private static class CharCell {
        CharCell(int color) {
            this.color = color;
        }

        /**
         * 字符
         */
        String text;
        /**
         * 字符颜色
         */
        int color;
        /**
         * 字符加粗标记符
         */
        boolean bold;
        /**
         * 字符绘制长度，单位为 px
         */
        float width;
        /**
         * 是否强制换行标记符
         */
        boolean newline;
    }

    /**
     * One markup match: the raw tag text as found and the text, color and bold flag parsed from
     * it.
     */
    private static class RichSegment {
        /**
         * 原始待解析文本
         */
        String raw;
        /**
         * 解析获取的显示文本
         */
        String text;
        /**
         * 当前分组显示文字使用的颜色
         */
        int color;
        /**
         * 加粗标记字符
         */
        boolean bold;
    }
}
