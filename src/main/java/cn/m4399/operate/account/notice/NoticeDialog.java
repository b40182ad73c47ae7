/*
 * Modal dialog that shows a notice title and an HTML body over the SDK's current activity.
 * createBuilder fixes its width, layout and theme. setupViews wires the close button, and
 * setupData converts the body's line breaks to HTML, renders it and routes its links through
 * LinkTouchMovementMethod.
 */
package cn.m4399.operate.account.notice;

import static cn.m4399.operate.ResourceHelper.getDimenId;
import static cn.m4399.operate.ResourceHelper.getLayoutId;
import static cn.m4399.operate.ResourceHelper.getStyleId;
import static cn.m4399.operate.ResourceHelper.getViewId;

import android.view.View;
import android.widget.TextView;

import cn.m4399.operate.SdkContext;
import cn.m4399.operate.TextUtil;
import cn.m4399.operate.ui.BaseDialog;

/**
 * 公告弹出框
 */
public class NoticeDialog extends BaseDialog {
  private final String title;
  /**
   * Not final because setupData rewrites it with HTML line breaks.
   */
  private String content;

  public NoticeDialog(String title, String content) {
    super(SdkContext.getInstance().getActivity(), createBuilder());
    this.title = title;
    this.content = content;
  }

  private static DialogBuilder createBuilder() {
    DialogBuilder builder = new DialogBuilder();

    builder.setWidth(getDimenId("m4399_dialog_width_medium"));
    builder.setLayout(getLayoutId("m4399_ope_notice_main_dialog"));
    builder.setTheme(getStyleId("m4399.Operate.Theme.Dialog.Content.Translucent"));
    builder.setCancelable(false);  // 默认按返回不可关闭

    return builder;
  }

  @Override
  protected void setupViews() {
    // Uses the cancelable flag from createBuilder, which is false here, so the back key does not
    // dismiss the dialog.
    setCancelable(builder.cancelable);
    setClickListener(getViewId("m4399_ope_id_base_dialog_iv_close"), new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // 关闭框，尝试显示新券。
        dismiss();
      }
    });

    applyWidth();
  }

  @Override
  protected void setupData() {
    // Null or empty content leaves the message view as the layout defines it and installs no link
    // handler.
    if (TextUtil.isNotEmpty(content)) {
      // HTML ignores raw line breaks, so each CRLF becomes a tag: "a\r\nb" renders as two lines. A
      // lone \n is not converted.
      content = content.replace("\r\n", "<br/>");
      setText(getViewId("m4399_ope_id_tv_message"),
          TextUtil.formatHtml(content));
      ((TextView) findViewById(getViewId("m4399_ope_id_tv_message")))
          .setMovementMethod(new LinkTouchMovementMethod());
    }
    setTitle(title);
  }
}
