/*
 * Hosts the customer-service web page in a fragment and adapts it to the soft keyboard and the
 * back key. initViews registers a JavaScript bridge that opens links in an outside app and routes
 * the navigation bar's return to the same confirm dialog as back. It also starts a global layout
 * listener on the activity's content view, which resizes that view whenever the visible window
 * height changes; onDestroyView removes it. Confirming the exit tells the page to close before the
 * fragment closes.
 */
package cn.m4399.operate.extension.ics;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;

import cn.m4399.operate.ActivityUtils;
import cn.m4399.operate.SdkContext;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.component.CompatFragment;
import cn.m4399.operate.ui.BaseDialog;
import cn.m4399.operate.ui.MessageDialog;
import cn.m4399.operate.ui.NavigationBar;

public class CustomerServiceFragment54 extends CompatFragment {
    /**
     * Visible height seen at the last layout pass; it starts at 0, so the first pass always sets
     * the content height.
     */
    private int lastVisibleHeight;
    private FrameLayout.LayoutParams contentParams;
    private View contentView;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    @Override
    protected int getLayoutId() {
        return ResourceHelper.getLayoutId("m4399_ope_support_fragment_html");
    }

    /**
     * Resizes the content view to the visible area when the keyboard seems open. With a root
     * height of 2000 and a visible height of 1200, the difference of 800 is above 2000/4 = 500, so
     * the height becomes 1200. A visible height of 1900 gives 100, below 500, so the full 2000 is
     * kept.
     */
    private void bindReturnButton() {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        int visibleHeight = r.bottom - r.top;
        // An unchanged height returns early, which keeps requestLayout from starting another
        // layout pass for nothing.
        if (visibleHeight != lastVisibleHeight) {
            int totalHeight = contentView.getRootView().getHeight();
            int heightDifference = totalHeight - visibleHeight;
            //如果之差大于1/4,说明键盘弹出了
            if (heightDifference > (totalHeight / 4)) {
                contentParams.height = totalHeight - heightDifference;
            } else {
                contentParams.height = totalHeight;
            }
            contentView.requestLayout();
            lastVisibleHeight = visibleHeight;
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The page reaches the bridge under the name customerService.
        webView.addJsInterface(new CustomerServiceInterface(), "customerService");

        //绑定资源对象
        NavigationBar navigationBar = new NavigationBar(findView(ResourceHelper.getViewId("m4399_navigation_bar")));

        navigationBar.setReturnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                interceptBack();
            }
        });

        createNavigationBar();

        // The uid goes into the user agent the entry page loads with, as the sibling page does
        // with the state; it was loaded as if it were a page address.
        webView.appendUserAgent("Uid/" + SdkContext.getInstance().getUser().uid);
    }

    /**
     * Always returns true, so the back key is consumed here and the page closes only through the
     * dialog's confirm button.
     */
    @Override
    public boolean interceptBack() {
        FragmentActivity activity = getActivity();
        BaseDialog.DialogBuilder builder = new BaseDialog.DialogBuilder();
        builder.setPositiveButton(ResourceHelper.getStringId("m4399_action_confirm"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int position) {
                dialogInterface.dismiss();
                // The page gets its close call before closePage removes the fragment.
                webView.loadJs("javascript:window.IM.SDKServer.closeByWindow()");
                closePage();
            }
        });
        builder.setTitleRes(ResourceHelper.getStringId("m4399_ope_customer_54_return_title"));
        builder.setNegativeButton(ResourceHelper.getStringId("m4399_action_cancel"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int position) {
                dialogInterface.dismiss();
            }
        });
        new MessageDialog(activity, builder).show();
        return true;
    }

    //设置虚拟键盘的高度
    public void createNavigationBar() {
        // Takes the first child of the activity's content frame, listens to its global layouts,
        // and keeps its layout params, which bindReturnButton edits in place.
        FrameLayout contentFrameLayout = (FrameLayout) getActivity().findViewById(android.R.id.content);
        contentView = contentFrameLayout.getChildAt(0);
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                bindReturnButton();
            }
        };
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        //获取contentView的布局参数，根据里面虚拟键盘的有无来重置高度
        contentParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Portrait is requested before super.onCreate, and only when ActivityUtils reports that it
        // is needed.
        if (ActivityUtils.needsPortrait(getActivity())) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // The listener is removed with the view so that it stops resizing the activity's content
        // after this fragment's view is gone. Clearing the field makes repeat calls skip.
        if (contentView != null && layoutListener != null) {
            contentView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
            layoutListener = null;
        }
        super.onDestroyView();
    }

    @Keep
    private class CustomerServiceInterface {
        @JavascriptInterface
        public void browserByIntent(String url) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            // Clearing the component and selector leaves the target to the action, the browsable
            // category and the URI alone.
            intent.setComponent(null);
            intent.setSelector(null);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // No installed app handles this link.
            } catch (IllegalStateException e) {
                // The fragment is no longer attached.
            }
        }
    }
}
