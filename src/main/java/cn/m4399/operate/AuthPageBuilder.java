package cn.m4399.operate;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Builds the page and view configs of the Ct auth pages from the layouts of an {@link AuthUiConfig}.
 */
class AuthPageBuilder {
    private final LayoutInflater inflater;
    private SdkConfig2 sdkConfig;

    AuthPageBuilder(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    private int textSizeInSp(TextView tv) {
        float scaledDensity = SdkCore.getAppContext().getResources().getDisplayMetrics().scaledDensity;
        // Pixel size divided by the scaled density, rounded half up; 42px at density 3.0 gives
        // 14sp.
        return (int) (tv.getTextSize() / scaledDensity + 0.5F);
    }

    private AuthUiConfig.ExtendedView getElementAt(AuthUiConfig.ExtendedView[] privacies, int index) {
        // Null when the index is past the end, so arrays shorter than three just skip the later
        // slots.
        return (privacies.length < index + 1) ? null : privacies[index];
    }

    private SdkConfig2 getSdkConfig() {
        if (sdkConfig == null) {
            sdkConfig = SdkConfig2.current();
        }
        return sdkConfig;
    }

    /**
     * Sets up to three extended views with their click listeners.
     *
     * @param pageBuilder the page config builder
     * @param authUiConfig provides the extended views
     */
    private void applyPrivacyStyles(c.a.a.a.b.a_2.a_3 pageBuilder, AuthUiConfig authUiConfig) {

        AuthUiConfig.ExtendedView[] privacies = authUiConfig.getExtendedViews();
        if (privacies == null) return;

        AuthUiConfig.ExtendedView privacy;
        // Slots 0, 1 and 2 map to the builder's a, b and c in that order; entries beyond the third
        // are ignored.
        if ((privacy = getElementAt(privacies, 0)) != null) {
            pageBuilder.a(privacy.viewId, privacy.clickListener);
        }
        if ((privacy = getElementAt(privacies, 1)) != null) {
            pageBuilder.b(privacy.viewId, privacy.clickListener);
        }
        if ((privacy = getElementAt(privacies, 2)) != null) {
            pageBuilder.c(privacy.viewId, privacy.clickListener);
        }
    }

    /**
     * Config the privacy text of the dialog.
     *
     * @param pageBuilder The builder of dialog style
     * @param authUiConfig provides the dialog layout.
     */
    private void applyDialogLayout(c.a.a.a.b.b_2.a_2 pageBuilder, AuthUiConfig authUiConfig) {
        String tail4399 = ResourceHelper.getFormattedString(
                ResourceHelper.getStringId("ct_account_fmt_link_privacy_span"),
                ResourceHelper.getString(getSdkConfig().getOperatorName()));
        String originalTail = ResourceHelper.getString(ResourceHelper.getStringId("m4399_ope_quick_auth_agreement"));
        String format = ResourceHelper.getFormattedString(
                ResourceHelper.getStringId("al_two_formatter_privacy_prompt"),
                tail4399, originalTail);

        // Inflated without a parent only to read text sizes and colours; it is never shown.
        ViewGroup privacyLayout = (ViewGroup) inflater.inflate(authUiConfig.getPrivacyDialogId(), null);

        TextView privacyView = privacyLayout.findViewById(ResourceHelper.getViewId("ct_account_dialog_privacy"));
        int privacyTextSize = textSizeInSp(privacyView);
        // Found by searching the whole formatted string, so it is the first place where the
        // agreement text appears; -1 if it is missing.
        int tailIndex = format.indexOf(originalTail);

        TextView dialogConfirmView = privacyLayout.findViewById(ResourceHelper.getViewId("ct_account_dialog_confirm"));
        pageBuilder.a(ResourceHelper.getViewId("ct_account_dialog_layout"),
                ResourceHelper.getDrawableId("ct_account_dialog_conner_bg"),
                privacyTextSize,
                textSizeInSp(dialogConfirmView));
        pageBuilder.a(ResourceHelper.getViewId("ct_account_dialog_privacy"),
                format,
                privacyView.getCurrentTextColor(),
                textSizeInSp(privacyView));
        // The fixed 5..18 span assumes the operator link starts at offset 5 of the formatted
        // prompt; changing the format string shifts it.
        pageBuilder.b(5, 18, privacyTextSize);
        pageBuilder.a(5, 18, privacyTextSize,
                ResourceHelper.getString(getSdkConfig().getPrivacyColorId()),
                tail4399);
        // The second span covers the agreement text, e.g. at index 30 with length 8 it spans
        // 30..38.
        pageBuilder.a(tailIndex, tailIndex + originalTail.length(), privacyTextSize,
                ResourceHelper.getString(ResourceHelper.getStringId("m4399_login_privacy_protocol_4399")),
                tail4399);
    }

    /**
     * Config the privacy text of the auth page.
     *
     * @param pageBuilder The builder of auth style
     * @param authUiConfig not used here.
     * @param authActivityLayout the inflated auth page layout.
     */
    private void applyAuthPrivacyText(c.a.a.a.b.b_2.a_2 pageBuilder, AuthUiConfig authUiConfig, ViewGroup authActivityLayout) {
        String customPrivacy = ResourceHelper.getFormattedString(
                ResourceHelper.getStringId("ct_account_fmt_link_privacy_span"),
                ResourceHelper.getString(getSdkConfig().getOperatorName()));
        String format = ResourceHelper.getFormattedString(
                ResourceHelper.getStringId("al_formatter_privacy_prompt"), customPrivacy);

        TextView privacyView = authActivityLayout.findViewById(ResourceHelper.getViewId("ct_auth_privacy_text"));
        int privacyTextSizeInSp = textSizeInSp(privacyView);
        // Assumes the link starts 5 characters into the prompt, so the span ends 5 characters
        // after the link's length.
        int tailIndex = customPrivacy.length() + 5;

        pageBuilder.b(ResourceHelper.getViewId("ct_auth_privacy_text"), format,
                privacyView.getCurrentTextColor(),
                textSizeInSp(privacyView));
        pageBuilder.a(5, tailIndex, privacyTextSizeInSp);
    }

    /**
     * Set app logo dynamically.
     *
     * @param pageBuilder The builder of auth style
     * @param authUiConfig The SDK uses it to get custom app logo.
     * @param authActivityLayout the inflated auth page layout.
     */
    private void applyAppLogo(c.a.a.a.b.b_2.a_2 pageBuilder, AuthUiConfig authUiConfig, ViewGroup authActivityLayout) {
        ImageView logoView = authActivityLayout.findViewById(ResourceHelper.getViewId("ct_account_app_logo"));
        ViewGroup.LayoutParams logoLayout = logoView.getLayoutParams();
        // A custom logo wins; the SDK default is used only when there is none and the layout
        // itself has no drawable.
        if (authUiConfig.getLogoId() != 0) {
            pageBuilder.a(ResourceHelper.getViewId("ct_account_app_logo"),
                    authUiConfig.getLogoId(),
                    logoLayout.width,
                    logoLayout.height,
                    false, 0);
        } else if (logoView.getDrawable() == null) {
            pageBuilder.a(ResourceHelper.getViewId("ct_account_app_logo"),
                    getSdkConfig().getLogoResId(), logoLayout.width, logoLayout.height, false, 0);
        }
    }

    /**
     * Config the layouts, view ids and extended views of the auth pages.
     *
     * @param authUiConfig provides the layouts, extended views and animations.
     * @return the built page config.
     */
    c.a.a.a.b.a_2 buildPageSpec(AuthUiConfig authUiConfig) {
        c.a.a.a.b.a_2.a_3 pageBuilder = new c.a.a.a.b.a_2.a_3();

        // Each layout is set before the view ids that belong to it: auth page, then dialog, then
        // web view.
        pageBuilder.a(authUiConfig.getAuthActivityId()); // authActivityLayout
        pageBuilder.a(
                ResourceHelper.getViewId("ct_account_nav_return"),
                ResourceHelper.getViewId("ct_account_insensitive_phone"),
                ResourceHelper.getViewId("ct_account_brand_view"),
                ResourceHelper.getViewId("ct_account_login_btn"),
                ResourceHelper.getViewId("ct_account_login_loading"),
                ResourceHelper.getViewId("ct_account_login_text"),
                ResourceHelper.getViewId("ct_account_other_login_way"),
                ResourceHelper.getViewId("ct_auth_privacy_checkbox"),
                ResourceHelper.getViewId("ct_auth_privacy_text"));
        pageBuilder.b(authUiConfig.getPrivacyDialogId()); // dialogLayout
        pageBuilder.a(
                ResourceHelper.getViewId("ct_account_dialog_privacy"),
                ResourceHelper.getViewId("ct_account_dialog_cancel"),
                ResourceHelper.getViewId("ct_account_dialog_confirm"));
        pageBuilder.c(authUiConfig.getPrivacyWebViewId()); // webViewLayout
        pageBuilder.b(
                ResourceHelper.getViewId("ct_account_webview_return"),
                ResourceHelper.getViewId("ct_account_progressbar_gradient"),
                ResourceHelper.getViewId("ct_account_webview"));

        // Extended views are added after all layouts and ids are set.
        applyPrivacyStyles(pageBuilder, authUiConfig);

        pageBuilder.b(authUiConfig.getStartEnterAnim(), authUiConfig.getStartExitAnim());
        pageBuilder.a(authUiConfig.getFinishEnterAnim(), authUiConfig.getFinishExitAnim());
        return pageBuilder.a();
    }

    /**
     * Sets the app logo, the privacy text of the auth page and the privacy text of the dialog.
     *
     * @param authUiConfig provides the layouts and the custom logo.
     * @return the built view config.
     */
    public c.a.a.a.b.b_2 buildPage(AuthUiConfig authUiConfig) {
        // Inflated only to measure the logo and privacy views; the builder gets ids and values,
        // not this view.
        ViewGroup authActivityLayout = (ViewGroup) inflater.inflate(authUiConfig.getAuthActivityId(), null);

        c.a.a.a.b.b_2.a_2 pageBuilder = new c.a.a.a.b.b_2.a_2();

        applyAppLogo(pageBuilder, authUiConfig, authActivityLayout);
        applyAuthPrivacyText(pageBuilder, authUiConfig, authActivityLayout);
        // Runs last; it inflates its own dialog layout rather than using the auth layout.
        applyDialogLayout(pageBuilder, authUiConfig);

        return pageBuilder.a();
    }
}
