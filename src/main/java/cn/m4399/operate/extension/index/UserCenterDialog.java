/*
 * Runs the user-center web page in a window dialog and serves it a large JavaScript bridge.
 * setupData registers UserCenterJsInterface as "personalCenter", subscribes to the SDK's ping
 * observable, and installs a page client that checks the unread red dot after every page load.
 * dismiss unsubscribes and unpauses the shared timer. Bridge calls answer with user, device and
 * game data, open further dialogs or the customer-service fragment, or hand off to the game box
 * through GameBoxLauncher. Bridge methods arrive on the WebView's background thread, so openPage,
 * backPressed, personalSettingClick, switchAccount and the coupon item move their work to the UI
 * thread with runOnUiThread.
 */
package cn.m4399.operate.extension.index;

import android.app.Activity;
import android.support.annotation.Keep;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import cn.m4399.operate.ActivityUtils;
import cn.m4399.operate.Callback;
import cn.m4399.operate.GameBoxLauncher;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.RedDotStore;
import cn.m4399.operate.Result;
import cn.m4399.operate.SdkContext;
import cn.m4399.operate.SdkManager;
import cn.m4399.operate.UpdateDialogs;
import cn.m4399.operate.UserInfoRequest;
import cn.m4399.operate.JsonResponse;
import cn.m4399.operate.UserModel;
import cn.m4399.operate.account.AccountFacade;
import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.coupon.CouponListDialog;
import cn.m4399.operate.extension.ics.CustomerServiceFragment;
import cn.m4399.operate.extension.ics.CustomerServiceFragment54;
import cn.m4399.operate.extension.person.UserSettingHelper;
import cn.m4399.operate.support.component.webview.PageLoadWebViewClient;
import cn.m4399.operate.ui.BaseDialog;
import cn.m4399.operate.ui.HtmlFragment;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCenterDialog extends BaseWindowDialog implements Observer {

    public UserCenterDialog(Activity context, String url) {
        super(context, url, 2, new BaseDialog.DialogBuilder()
                .setLayout(ResourceHelper.getLayoutId("m4399_ope_uc_main_html_dialog")));
    }

    /**
     * With reportVioType set, opens a ReportViolationDialog with no extra parameters and with
     * sdk_version=SdkContext.sdkVersion appended by UrlBuilder.appendQuery. Otherwise it opens a
     * plain WebPageDialog with the URL unchanged.
     */
    private void openPage(final String title, final String url, final boolean reportVioType) {
        getOwnerActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                (reportVioType ?
                        new ReportViolationDialog(getOwnerActivity(), null, title,
                                UrlBuilder.appendQuery(url, "sdk_version=" + SdkContext.sdkVersion)) :
                        new WebPageDialog(getOwnerActivity(), title, url)).show();
            }
        });
    }

    private void bindNavClose() {
        // Runs after each page load finishes. It requests the user info and, only on success,
        // shows the page's message red dot when RedDotStore has no read mark for the returned id.
        // A failed request leaves the page as it is.
        new UserInfoRequest().send(new Callback<JsonResponse>() {
            @Override
            public void onResult(Result<JsonResponse> result) {
                if (!result.isSuccess()) {
                    return;
                }

                String uid = result.getData().getJson().optString("id");
                if (!new RedDotStore().hasRead(uid)) {
                    webView.loadJs("javascript:window.msgRedDotVisible();");
                }
            }
        });
    }

    @Override
    public void dismiss() {
        // Removing the observer stops update from calling into this dialog's web view after it has
        // closed.
        SdkContext.getInstance().getPingObservable().deleteObserver(this);
        // Closing lets the shared timer (heartbeats, play time) run on; it paused it for good.
        SdkContext.getInstance().getTimer().setPaused(false);
        super.dismiss();
    }

    @Override
    protected void setupData() {
        super.setupData();

        webView.addJsInterface(new UserCenterJsInterface(), "personalCenter");
        // Paired with deleteObserver in dismiss. From here on, every ping the observable publishes
        // reaches update.
        SdkContext.getInstance().getPingObservable().addObserver(this);

        // Replacing the page client makes every finished load, including navigation inside the
        // dialog, recheck the red dot.
        webView.setWebViewClient(
                new PageLoadWebViewClient(getOwnerActivity(), webView) {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        bindNavClose();
                    }
                });

        int dp20 = DialogHelper.dpToPx(20);
        // The left corner belongs to the landscape panel on the right, the top corner to the
        // portrait panel at the bottom: the other one is hidden.
        findViewById(
                ResourceHelper.getViewId(DialogHelper.isPortrait() ? "m4399_ope_id_iv_left_corner"
                        : "m4399_ope_id_iv_top_corner"))
                .setVisibility(View.GONE);
        // Pads the content by 20 dp, converted to pixels for the current screen density.
        DialogHelper.applyPadding(contentView, dp20);
    }

    @Override
    public void update(Observable o, Object arg) {
        // arg must be an Integer, or the cast fails. The buckets use the operate config
        // thresholds. With gamePingLow 100 and gamePingHigh 300, a ping of 0 or less is "no
        // value", 80 is fluent, 150 is normal, and 300 or more is un-smooth.
        int ping = (Integer) arg;
        String pingText;
        if (ping <= 0) {
            pingText = ResourceHelper.getFormattedString(ResourceHelper.getStringId("m4399_ope_index_ping_no_value"), ping);
        } else if (ping < SdkContext.getInstance().getOperateConfig().gamePingLow) {
            pingText = ResourceHelper.getFormattedString(ResourceHelper.getStringId("m4399_ope_index_ping_fluent"), ping);
        } else if (ping < SdkContext.getInstance().getOperateConfig().gamePingHigh) {
            pingText = ResourceHelper.getFormattedString(ResourceHelper.getStringId("m4399_ope_index_ping_normal"), ping);
        } else {
            pingText = ResourceHelper.getFormattedString(ResourceHelper.getStringId("m4399_ope_index_ping_un_smooth"), ping);
        }
        // The text is placed inside a single-quoted script string. The guard makes pages without
        // window.pingObservable ignore the call.
        webView.loadJs("javascript: if(window.pingObservable) window.pingObservable('" + pingText + "');");

    }

    @Keep
    private class UserCenterJsInterface {

        /**
         * Expects {name, url, isReportViolationType}. Missing fields become "" or false, and
         * malformed JSON is only logged.
         */
        @JavascriptInterface
        public void alHtmlClick(String jsonStr) {
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);

                String title = jsonObject.optString("name");
                String url = jsonObject.optString("url");
                boolean reportVioType = jsonObject.optBoolean("isReportViolationType", false);
                openPage(title, url, reportVioType);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void backPressed() {
            // dismiss must run on the UI thread. The owner activity is checked first because the
            // call may come while it is finishing.
            if (ActivityUtils.isAlive(getOwnerActivity())) {
                getOwnerActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                });
            }
        }

        @JavascriptInterface
        public void circleItemClick(String jsonStr) {
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);

                // tid is required. getInt throws for a missing or non-numeric value, and the catch
                // below then skips the launch.
                int postId = jsonObject.getInt("tid");
                // A post opens in the game's forum; the user id was passed as the forum id.
                int forumsId = SdkContext.getInstance().getServerConfig().getPopupConfig().gameForumsId;
                GameBoxLauncher launcher = new GameBoxLauncher();
                launcher.setupPost(postId, forumsId, "");
                launcher.launch(getOwnerActivity());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public String device() {
            return SdkContext.getInstance().getDeviceId();
        }

        @JavascriptInterface
        public void dynamicClick() {
            GameBoxLauncher launcher = new GameBoxLauncher();
            launcher.setupUserRaiders();
            launcher.launch(getOwnerActivity());
        }

        @JavascriptInterface
        public String gameKey() {
            return SdkManager.getInstance().getListener().getGameKey();
        }

        @JavascriptInterface
        public String gameUnion() {
            return SdkContext.getInstance().getOperateConfig().gameUnion;
        }

        @JavascriptInterface
        public void giftClick(String jsonStr) {
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);

                String action = jsonObject.optString("action");
                GameBoxLauncher launcher = new GameBoxLauncher();
                launcher.setupGift(action);
                launcher.launch(getOwnerActivity());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public boolean isNewCouponState() {
            // Read-and-clear: the first call after a new coupon returns true and resets the flag.
            // Later calls return false until the state is set again.
            boolean newCoupon = SdkContext.getInstance().getCouponState().isNewCoupon();
            SdkContext.getInstance().getCouponState().setNewCoupon(false);
            return newCoupon;
        }

        @JavascriptInterface
        public void itemClick(String jsonStr) {
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);

                // Routes on source. circle and strategy go to the game box, service goes to
                // serviceClick, and coupon opens the coupon list dialog on the UI thread. A
                // missing source reads as "" and, like any other value, does nothing.
                String source = jsonObject.optString("source");
                jsonObject.optString("action");

                switch (source) {
                    case "circle": {
                        GameBoxLauncher launcher = new GameBoxLauncher();
                        launcher.setupGameCircle();
                        launcher.launch(getOwnerActivity());
                        break;
                    }
                    case "service":
                        serviceClick();
                        break;
                    case "strategy": {
                        GameBoxLauncher launcher = new GameBoxLauncher();
                        launcher.setupZoneTopic();
                        launcher.launch(getOwnerActivity());
                        break;
                    }
                    case "coupon":
                        getOwnerActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new CouponListDialog(getOwnerActivity(), SdkContext.getInstance().getOperateConfig().myCouponUrl)
                                        .show();
                            }
                        });
                        break;
                    default:
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void personalSettingClick() {
            getOwnerActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UserSettingHelper.show(getOwnerActivity());
                }
            });
        }

        @JavascriptInterface
        public void recommendItemClick(String jsonStr) {
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                String title = jsonObject.optString("name");
                String url = jsonObject.optString("url");
                int gameId = jsonObject.optInt("id");

                // If a game box handles the router action, the game's page opens there by id (0
                // when id is missing). Otherwise the given url opens in a WebPageDialog.
                if (GameBoxLauncher.isGameBoxInstalled("com.m4399.gamecenter.action.ROUTER")) {
                    GameBoxLauncher launcher = new GameBoxLauncher();
                    launcher.setupWebsiteForGame(gameId);
                    launcher.launch(getOwnerActivity());
                } else {
                    openPage(title, url, false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void serviceClick() {
            // Uses the same fragment choice as the report dialog: a customerUrl containing the
            // openapiv2 base opens CustomerServiceFragment, anything else opens
            // CustomerServiceFragment54, both inside OperateActivity.
            String url = SdkContext.getInstance().getOperateConfig().customerUrl;

            HtmlFragment.Builder builder = HtmlFragment.newBuilder();
            builder.setFragmentClass(
                    url.contains("https://m.gameapi.example/openapiv2/") ?
                            CustomerServiceFragment.class : CustomerServiceFragment54.class
            );
            builder.setTitleRes(ResourceHelper.getStringId("m4399_ope_index_customer_service_web_title"));
            builder.setEntryUrl(url);
            builder.showIn(getOwnerActivity(), OperateActivity.class);
        }

        @JavascriptInterface
        public void switchAccount() {
            // Its dialogs are made on the UI thread, not on the page script's.
            getOwnerActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switchAccountOnUiThread();
                }
            });
        }

        private void switchAccountOnUiThread() {
            // Only a game box that handles the switch-user action can switch accounts. A
            // successful switch refreshes the page's user and reports the new access token to the
            // game's login listener, and a failed one does nothing. Without such a game box the
            // user only sees a message.
            if (GameBoxLauncher.isGameBoxInstalled("com.m4399.gamecenter.action.SWITCH_USER")) {
                AccountFacade.switchAccount(getOwnerActivity(), 22,
                        new Callback<UserModel>() {
                            @Override
                            public void onResult(Result<UserModel> result) {
                                if (result.isSuccess()) {
                                    webView.loadJs("javascript:window.userRefresh();");
                                    SdkManager.getInstance().getLoginListener().onLogin(true,
                                            result.getData().accessToken);
                                }
                            }
                        });
            } else {
                UpdateDialogs.showMessage(getOwnerActivity(), ResourceHelper.getString(
                        ResourceHelper.getStringId("m4399_ope_index_switch_account_msg")));
            }
        }

        @JavascriptInterface
        public String udId() {
            return SdkContext.getInstance().getUdid();
        }

        @JavascriptInterface
        public String user() {
            // Serializes the current user for the page. org.json drops a key whose value is null,
            // so absent fields are left out rather than written as null. An exception is only
            // logged, and whatever was put so far is returned.
            UserModel user = SdkContext.getInstance().getUser();
            JSONObject obj = new JSONObject();

            try {
                obj.put("uid", user.uid);
                obj.put("accessToken", user.accessToken);
                obj.put("state", user.state);
                obj.put("avatar", user.avatar);
                obj.put("nick", user.nick);
                obj.put("name", user.name);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return obj.toString();
        }

        @JavascriptInterface
        public void websiteClick() {
            GameBoxLauncher launcher = new GameBoxLauncher();
            launcher.setupWebsite();
            launcher.launch(getOwnerActivity());
        }
    }
}
