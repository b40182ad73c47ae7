/*
 * Holds the layout and animation resource ids and the clickable extra views that an authorization
 * screen is set up with. The constructor looks up the activity, privacy dialog and privacy web
 * view layouts by resource name through ResourceHelper. Extra views come in through the chainable
 * setExtendedViews, and callers read all values back through the getters.
 */
package cn.m4399.operate;

import android.view.View;

public class AuthUiConfig {
    private int logoId;
    private int startEnterAnim;
    private int startExitAnim;
    private int finishEnterAnim;
    private int finishExitAnim;
    /**
     * Null until setExtendedViews is called.
     */
    private ExtendedView[] extendedViews;
    private int authActivityId;
    private int privacyDialogId;
    /**
     * The only final field, so the privacy web view layout can be set only in the constructor.
     */
    private final int privacyWebViewId;

    /**
     * Layout ids are resolved by name once, here. Ids not set here, the logo and the start and
     * finish transition animations, stay 0.
     */
    public AuthUiConfig() {
        ResourceHelper.getStringId("ct_account_default_app_name");
        authActivityId = ResourceHelper.getLayoutId("ct_account_auth_activity");
        privacyDialogId = ResourceHelper.getLayoutId("ct_account_privacy_dialog");
        privacyWebViewId = ResourceHelper.getLayoutId("ct_account_privacy_webview_activity");
    }

    public int getLogoId() {
        return logoId;
    }

    /**
     * The array is stored as given. More than three entries only logs a warning. Returns this so
     * calls can be chained.
     */
    public AuthUiConfig setExtendedViews(ExtendedView... views) {
        if (views != null && views.length > 3) {
            Logger.logWtfFormatted("Only 3 extended view supported, ignore the excess");
        }
        this.extendedViews = views;
        return this;
    }

    public ExtendedView[] getExtendedViews() {
        return extendedViews;
    }

    public int getFinishEnterAnim() {
        return finishEnterAnim;
    }

    public int getFinishExitAnim() {
        return finishExitAnim;
    }

    /**
     * False both for null and for a zero-length array, so callers can test this instead of
     * checking the array themselves.
     */
    public boolean hasExtendedViews() {
        return extendedViews != null && extendedViews.length > 0;
    }

    public int getAuthActivityId() {
        return authActivityId;
    }

    public int getPrivacyDialogId() {
        return privacyDialogId;
    }

    public int getPrivacyWebViewId() {
        return privacyWebViewId;
    }

    public int getStartEnterAnim() {
        return startEnterAnim;
    }

    public int getStartExitAnim() {
        return startExitAnim;
    }

    /**
     * Pairs a view id with the listener that should run when that view is clicked.
     */
    public static final class ExtendedView {
        public final int viewId;
        public final View.OnClickListener clickListener;

        public ExtendedView(int viewId, View.OnClickListener clickListener) {
            this.viewId = viewId;
            this.clickListener = clickListener;
        }
    }
}
