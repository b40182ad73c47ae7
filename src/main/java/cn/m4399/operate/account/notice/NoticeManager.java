/*
 * Decides whether to show the game notice and chains the coupon dialog after it. A persisted flag
 * gates showNotice and is cleared before the fetch, so later calls return at once while it stays
 * false. The fetched notice opens in a NoticeDialog. When that dialog is dismissed it may report
 * "don't show again" to the server, then tries the new-coupon dialog.
 */
package cn.m4399.operate.account.notice;

import static cn.m4399.operate.ResourceHelper.getViewId;

import android.content.DialogInterface;
import android.widget.CheckBox;

import cn.m4399.operate.Callback;
import cn.m4399.operate.Prefs2;
import cn.m4399.operate.Result;
import cn.m4399.operate.coupon.NewCouponHelper;

/**
 * 控制公告显示
 */
public class NoticeManager {
  private static final NoticeManager instance = new NoticeManager();

  private NoticeManager() {
  }

  public static NoticeManager getInstance() {
    return instance;
  }

  private boolean isNoticeEnabled() {
    // Defaults to true when the key was never written.
    return Prefs2.getBoolean("key_notice_enable", true);
  }

  /**
   * 显示公告（在显示后会尝试显示优惠券弹窗）
   */
  public void showNotice() {
    if (!isNoticeEnabled()) {
      return;
    }
    // 阻止公告重复显示
    setNoticeEnabled(false);
    NoticeApi.fetchNotice(new Callback<NoticeApi.NoticeInfo>() {
      @Override
      public void onResult(final Result<NoticeApi.NoticeInfo> response) {
        // Only success or code 10605 leads anywhere. Any other failure shows neither the notice
        // nor the coupon dialog.
        if (response.isSuccess()) {
          final NoticeApi.NoticeInfo info = response.getData();
          NoticeDialog dialog = new NoticeDialog(info.title, info.content);
          dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
              // Reads the checkbox from the dismissed dialog itself. The cast assumes the listener
              // is attached only to a NoticeDialog whose layout contains that box.
              boolean isChecked = ((CheckBox) ((NoticeDialog) dialog)
                  .findViewById(getViewId("m4399_ope_id_cb_select_not_tip"))).isChecked();
              if (isChecked) {
                NoticeApi.sendCloseNotice(info.noticeId);
              }
              // 公告关闭后，尝试显示优惠券
              NewCouponHelper.showNewCouponDialog();
            }
          });
          dialog.show();
        } else if (response.getCode() == 10605) {
          // 尝试显示优惠券
          NewCouponHelper.showNewCouponDialog();
        }
      }
    });
  }

  public void setNoticeEnabled(boolean enabled) {
    Prefs2.putBoolean("key_notice_enable", enabled);
  }
}
