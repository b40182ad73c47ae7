/*
 * Turns chosen substrings of a TextView's text into clickable links. Each SpanSegment pairs the
 * text to find with a click listener. setText builds a spannable in which the first occurrence of
 * each segment gets a ClickableSpan, then enables LinkMovementMethod so taps reach those spans.
 */
package cn.m4399.operate.account.onekey.wo;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import cn.m4399.operate.ViewUtil;

/**
 * 设置文字的点击
 */
class ClickableTextHelper {

  private final TextView textView;

  ClickableTextHelper(TextView view) {
    this.textView = view;
  }

  /**
   * 创建可点击跳转区段
   *
   * @param segment       用于查找的文字
   * @param clickListener 点击处理
   * @return 可点击区段
   */
  static SpanSegment createSegment(String segment, View.OnClickListener clickListener) {
    return new SpanSegment(segment, clickListener);
  }

  /**
   * 设置文字的点击
   *
   * @param content  原文
   * @param segments 点击区域
   */
  void setText(String content, SpanSegment... segments) {
    textView.setText(buildSpannable(content, segments));
    textView.setMovementMethod(LinkMovementMethod.getInstance());
    // A transparent highlight hides the background that LinkMovementMethod draws over a pressed
    // span.
    textView.setHighlightColor(Color.TRANSPARENT);
  }

  private SpannableStringBuilder buildSpannable(String content, SpanSegment... segments) {
    SpannableStringBuilder spanner;
    // If any segment is not found, indexOf returns -1 and setSpan throws. The catch then returns
    // plain text, dropping every segment's link, not just the missing one.
    try {
      spanner = new SpannableStringBuilder(content);

      for (SpanSegment segment : segments) {
        // Only the first occurrence is linked. With content "Agree to Privacy Policy" and segment
        // "Privacy Policy", start is 9 and end is 23.
        int start = content.indexOf(segment.text);
        int end = start + segment.text.length();

        // With INCLUSIVE_EXCLUSIVE, text inserted at the span's start joins the span, but text
        // inserted at its end does not.
        spanner.setSpan(createClickableSpan(segment.listener), start, end,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
      }
    } catch (Exception e) {
      e.printStackTrace();
      spanner = new SpannableStringBuilder(content);
    }

    return spanner;
  }

  private ClickableSpan createClickableSpan(final View.OnClickListener listener) {
    return new ClickableSpan() {
      @Override
      public void onClick(View clazz) {
        listener.onClick(clazz);
      }

      @Override
      public void updateDrawState(TextPaint ds) {
        // Link style is no underline, with the color ViewUtil gives for this TextView.
        ds.setUnderlineText(false);
        ds.setColor(ViewUtil.getLinkColor(textView));
      }
    };
  }

  static class SpanSegment {
    String text;
    View.OnClickListener listener;

    SpanSegment(String content, View.OnClickListener listener) {
      this.text = content;
      this.listener = listener;
    }
  }
}
