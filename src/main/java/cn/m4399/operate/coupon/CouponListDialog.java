/*
 * Only configures WebViewDialog: a full-screen theme, the html fragment layout, a match-parent
 * width and the coupon list title; the page shown is the caller's url.
 */
package cn.m4399.operate.coupon;

import android.app.Activity;
import android.view.ViewGroup;

import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.ui.WebViewDialog;

/**
 * The user's coupons: the game's coupon page in a full-screen web dialog.
 */
public class CouponListDialog extends WebViewDialog {
    public CouponListDialog(Activity activity, String url) {
        // The builder is made inline because it must be ready for the super call.
        super(activity, url, 0, new DialogBuilder()
                .setTheme(ResourceHelper.getStyleId("m4399.Operate.Theme.Dialog.Fullscreen"))
                .setLayout(ResourceHelper.getLayoutId("m4399_ope_support_fragment_html"))
                .setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .setTitleRes(ResourceHelper.getStringId("m4399_ope_account_coupon_list_title")));
    }
}
