/*
 * Shows a titled web page in the shared window dialog, with a back button and a close tool in a
 * navigation bar. When the title equals the information center label, the content switches to
 * software rendering, messages are marked read and no bridges are created. Otherwise, if
 * GameBoxLauncher reports its router installed, one bridge catches game page links, opens the game
 * there and reloads the dialog's entry URL. Dismissing also destroys the native WebView found in
 * the page.
 */
package cn.m4399.operate.extension.index;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import cn.m4399.operate.GameBoxLauncher;
import cn.m4399.operate.RedDotStore;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.SdkContext;
import cn.m4399.operate.ui.BaseDialog.DialogBuilder;
import cn.m4399.operate.ui.NavigationBar;
import cn.m4399.operate.support.component.webview.JsBridge;

public class WebPageDialog extends BaseWindowDialog {
    /**
     * Compared by equality with a localized string to choose the information center behaviour, so
     * it must not be null.
     */
    private final String title;

    public WebPageDialog(Activity activity, String title, String entryUrl) {
        super(activity, entryUrl, 0, createBuilder());
        this.title = title;
    }

    private static DialogBuilder createBuilder() {
        DialogBuilder dialogBuilder = new DialogBuilder();
        dialogBuilder.setLayout(ResourceHelper.getLayoutId("m4399_ope_uc_general_html"));
        return dialogBuilder;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The WebView is looked up by id inside the web view container; when it is absent there is
        // nothing to destroy.
        WebView webView = (WebView) this.webView.findViewById(ResourceHelper.getViewId("m4399_native_webview"));
        if (webView != null) {
            webView.destroy();
        }
    }

    @Override
    protected void setupData() {
        super.setupData();

        View frameLayout = findViewById(ResourceHelper.getViewId("m4399_ope_id_ll_container"));
        if (title.equals(ResourceHelper.getString(ResourceHelper.getStringId("m4399_ope_uc_information_center")))) {
            frameLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            // Opening the messages clears their unread mark.
            new RedDotStore().markRead(SdkContext.getInstance().getUser().uid);
        }

        // Back goes through onBackPressed and closes only this dialog, while the tool broadcasts
        // close to every listening dialog.
        NavigationBar navigationBar = new NavigationBar(frameLayout);
        navigationBar.setTitle(title);
        navigationBar.setReturnListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        navigationBar.addTool(ResourceHelper.getLayoutId("m4399_ope_extension_nav_tools_single_text"), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createNavBar();
            }
        });
    }

    @Override
    protected JsBridge[] createJsBridges() {
        String infoLabel = ResourceHelper.getString(ResourceHelper.getStringId("m4399_ope_uc_information_center"));
        // No bridges for the information center page, or when the game box router is not
        // installed; none is an empty list, as the page's link handling walks it.
        if (title.equals(infoLabel) || !GameBoxLauncher.isGameBoxInstalled("com.m4399.gamecenter.action.ROUTER")) {
            return new JsBridge[0];
        }
        return new JsBridge[]{
                new JsBridge() {
                    @Override
                    public String getPattern() {
                        return "http://games.example/mobile/";
                    }

                    @Override
                    public void handle(WebView view, String url) {
                        try {
                            // Strips the pattern and the .html suffix: a URL made of the pattern
                            // followed by 123.html yields 123, which opens game 123. A non-numeric
                            // id skips the launch, yet the page is still reloaded.
                            String gameId = url.replace(getPattern(), "").replace(".html", "");
                            if (TextUtils.isDigitsOnly(gameId)) {
                                GameBoxLauncher launcher = new GameBoxLauncher();
                                // Too many digits for an int makes parseInt throw; the catch below
                                // logs it, and the reload is skipped.
                                launcher.setupWebsiteForGame(Integer.parseInt(gameId));
                                launcher.startGameBox(getOwnerActivity());
                            }
                            // Reloads the dialog's own entry URL in place of the game page and
                            // rebuilds the bridge list by the same rules.
                            webView.loadUrl(WebPageDialog.this.url, WebPageDialog.this, WebPageDialog.this.createJsBridges());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
        };
    }
}
