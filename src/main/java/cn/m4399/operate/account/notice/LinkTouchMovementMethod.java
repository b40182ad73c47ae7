/*
 * Routes taps on URL spans in a TextView to a full-screen WebViewDialog instead of the default
 * link handling. On ACTION_DOWN over a link the span is selected so it shows as pressed, and on
 * ACTION_UP its URL opens in a dialog over the activity held by SdkContext. Touches that miss a
 * link clear the selection.
 */
package cn.m4399.operate.account.notice;

import static cn.m4399.operate.ResourceHelper.getLayoutId;

import android.app.Activity;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import cn.m4399.operate.SdkContext;
import cn.m4399.operate.ui.BaseDialog;
import cn.m4399.operate.ui.WebViewDialog;

// 自定义链接相应，用于web显示
class LinkTouchMovementMethod extends LinkMovementMethod {
  @Override
  public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
    int action = event.getAction();

    // Every event, including moves and cancels, returns true, so LinkMovementMethod's own
    // scrolling and click handling never run.
    if (action == MotionEvent.ACTION_UP ||
        action == MotionEvent.ACTION_DOWN) {
      int x = (int) event.getX();
      int y = (int) event.getY();

      // The touch point is turned into layout coordinates by removing padding and adding scroll. A
      // tap at y=120 with 20px top padding in a view scrolled by 300 lands at layout y=400, which
      // then picks the line and the character offset.
      x -= widget.getTotalPaddingLeft();
      y -= widget.getTotalPaddingTop();

      x += widget.getScrollX();
      y += widget.getScrollY();

      Layout layout = widget.getLayout();
      int line = layout.getLineForVertical(y);
      int off = layout.getOffsetForHorizontal(line, x);

      // A zero-width range at off returns the spans covering that character; when links overlap,
      // only the first is used.
      URLSpan[] link = buffer.getSpans(off, off, URLSpan.class);

      if (link.length != 0) {
        if (action == MotionEvent.ACTION_UP) {
          String url = link[0].getURL();

          Activity activity = SdkContext.getInstance().getActivity();
          BaseDialog.DialogBuilder builder = new BaseDialog.DialogBuilder();

          builder.setTheme(android.R.style.Theme_Light_NoTitleBar_Fullscreen);
          builder.setLayout(getLayoutId("m4399_ope_support_fragment_html"));
          builder.setWidth(-1);
          builder.setCancelable(true);
          WebViewDialog html = new WebViewDialog(activity, url, 0, builder);
          html.show();
        } else {
          Selection.setSelection(buffer,
              buffer.getSpanStart(link[0]),
              buffer.getSpanEnd(link[0]));
        }
        return true;
      } else {
        Selection.removeSelection(buffer);
      }
    }
    return true;
  }
}
