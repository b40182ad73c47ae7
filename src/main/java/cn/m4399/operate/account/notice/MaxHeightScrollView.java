/*
 * Caps a ScrollView's height with a dimension resource that each constructor reads once, so
 * content shorter than the cap wraps and longer content scrolls inside it.
 */
package cn.m4399.operate.account.notice;

import static cn.m4399.operate.ResourceHelper.getDimenId;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 控制滚动视图的最大高度，用在公告界面上
 */
public class MaxHeightScrollView extends ScrollView {

  /**
   * Pixel cap; a value of zero or less turns the cap off in onMeasure.
   */
  private final int maxHeight;

  public MaxHeightScrollView(Context context) {
    super(context);
    maxHeight = getResources()
        .getDimensionPixelOffset(getDimenId("m4399_ope_notice_dialog_scroll_height"));
  }

  public MaxHeightScrollView(Context context, AttributeSet attrs) {
    super(context, attrs);
    maxHeight = getResources()
        .getDimensionPixelOffset(getDimenId("m4399_ope_notice_dialog_scroll_height"));
  }

  public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    maxHeight = getResources()
        .getDimensionPixelOffset(getDimenId("m4399_ope_notice_dialog_scroll_height"));
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // AT_MOST replaces the parent's height spec entirely. With a 400px cap the view measures at
    // most 400px, whether the parent offers more or less.
    int height = maxHeight > 0
        ? MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST)
        : heightMeasureSpec;
    super.onMeasure(widthMeasureSpec, height);
  }
}
