/*
 * Hosts the customer-service web page with a native question box below it. initViews finds the
 * input, exposes a CustomerServiceJs bridge to the page as "android", tags the user agent, and
 * wires the send button, an input watcher and a keyboard layout listener on the window's decor
 * view. Typed text is pushed into the page through JavaScript calls, and the layout listener
 * scrolls the content up by the height the keyboard covers. onCreate locks the activity to
 * portrait. onDestroy restores the orientation the SDK listener reports and removes the layout
 * listener.
 */
package cn.m4399.operate.extension.ics;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;

import cn.m4399.operate.ActivityUtils;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.SdkContext;
import cn.m4399.operate.SdkManager;
import cn.m4399.operate.component.CompatFragment;
import cn.m4399.operate.ui.text.TextWatcherAdapter;

public class CustomerServiceFragment extends CompatFragment implements View.OnTouchListener {
    private EditText questionInput;
    /**
     * Set to true the first time the layout listener sees a positive scroll offset. onTouch reads
     * it to decide whether to ask for the keyboard to be hidden.
     */
    private boolean keyboardShown;
    private View decorView;
    private CustomerServiceJs serviceJs;
    /**
     * Kept so that onDestroy can remove this same listener instance from the decor view's
     * observer.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    /**
     * Builds the listener and also stores it in layoutListener. It compares the container's
     * measured height with the visible window frame. For example, a 1920 px container with a 1200
     * px visible frame while the keyboard is open gives an offset of 720, so the content scrolls
     * up 720 px and the input stays above the keyboard.
     */
    private ViewTreeObserver.OnGlobalLayoutListener createKeyboardLayoutListener(final View container, final View content) {
        return layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // onDestroy clears decorView, so a layout pass that arrives after that does
                // nothing.
                if (decorView == null) {
                    return;
                }

                Rect rect = new Rect();
                decorView.getWindowVisibleDisplayFrame(rect);
                final int scrollOffset = container.getMeasuredHeight() - rect.height();
                content.scrollTo(0, scrollOffset);

                // 输入法弹出或改变
                if (scrollOffset > 0) {
                    keyboardShown = true;
                }

                // Posting runs the page call on a later pass of the UI message loop, after this
                // layout callback has returned.
                content.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadJs("javascript:window.editorScrollToBottom(0);");
                    }
                });
            }
        };
    }

    private void createNavigationBar() {
        final TextView sendButton = (TextView) rootView.findViewById(ResourceHelper.getViewId("m4399_ope_id_tv_send"));
        // Lets a long question scroll inside the input box instead of growing it.
        questionInput.setMovementMethod(ScrollingMovementMethod.getInstance());

        // 监听输入框变化：发送按钮置灰／高亮
        questionInput.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable index) {
                // The button is enabled only when the trimmed text is non-empty, so input made
                // only of spaces keeps it disabled.
                sendButton.setEnabled(!TextUtils.isEmpty(questionInput.getText().toString().trim()));

                // 输入状态变化
                webView.loadJs("javascript:window.editorInputStatus();");
            }
        });

        // 监听输入法的打开与关闭，更新借助输入法控制的滚动的位置
        if (ActivityUtils.isAlive(getActivity())) {
            // The listener is registered only while the activity is alive. Otherwise decorView
            // stays null and onDestroy skips the removal.
            decorView = getActivity().getWindow().getDecorView();
            decorView.getViewTreeObserver().addOnGlobalLayoutListener(
                    createKeyboardLayoutListener(
                            rootView.findViewById(ResourceHelper.getViewId("m4399_ope_id_ll_parent")),
                            rootView.findViewById(ResourceHelper.getViewId("m4399_ope_id_ll_content"))
                    ));
        }

        sendButton.setOnClickListener(new View.OnClickListener() {
            // 发送按钮点击事件
            @Override
            public void onClick(View view) {
                // JSONObject.quote turns the raw text into a quoted string literal with quotes and
                // backslashes escaped. For example, He said "hi" becomes "He said \"hi\"", so the
                // text arrives in the script call as one string argument.
                webView.loadJs("javascript:window.editorRenderData("
                        + JSONObject.quote(questionInput.getText().toString()) + ");");
                // Clearing the input fires the text watcher again, which disables the send button
                // and reports the new input status to the page.
                questionInput.setText("");
                serviceJs.hideSoftInputFromWindow();
            }
        });
    }

    @Override
    public void showError(String errno, String errmsg) {
        super.showError(errno, errmsg);

        // The question bar stays hidden while the error view is shown. It comes back only when the
        // user taps the error view, which also shows the web view again and reloads entryUrl.
        findView(ResourceHelper.getViewId("m4399_ope_ll_question")).setVisibility(View.GONE);

        errorView.findViewById(ResourceHelper.getViewId("m4399_webview_error_view_container")).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        webView.setVisibility(View.VISIBLE);
                        errorView.setVisibility(View.GONE);

                        findView(ResourceHelper.getViewId("m4399_ope_ll_question")).setVisibility(View.VISIBLE);

                        webView.reloadUrl(CustomerServiceFragment.this.entryUrl);
                    }
                }
        );
    }

    @Override
    protected int getLayoutId() {
        return ResourceHelper.getLayoutId("m4399_ope_customer_service_fragment");
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void initViews() {
        super.initViews();

        // createNavigationBar at the end of this method reads questionInput and serviceJs, so both
        // are assigned before it runs.
        questionInput = (EditText) rootView.findViewById(ResourceHelper.getViewId("m4399_ope_id_edt_question"));

        // 添加 js 接口
        webView.addJsInterface(serviceJs = new CustomerServiceJs(getActivity(), questionInput), "android");

        // 附加用户状态与游戏 key
        webView.appendUserAgent("State/" + SdkContext.getInstance().getUser().state +
                " GameKey/" + SdkManager.getInstance().getListener().getGameKey());

        // 根据点击的状态隐藏键盘
        webView.setOnTouchListener(this);

        createNavigationBar();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Portrait is requested before super.onCreate, and only when the activity is still alive.
        if (ActivityUtils.isAlive(getActivity())) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        if (ActivityUtils.isAlive(getActivity())) {
            // Restore to original orientation
            getActivity().setRequestedOrientation(
                    SdkManager.getInstance().getListener().getOrientation());
        }

        if (decorView != null && layoutListener != null) {
            ViewTreeObserver observer = decorView.getViewTreeObserver();
            // Before API 16 only the older removeGlobalOnLayoutListener name exists. Both calls
            // remove the listener registered in createNavigationBar.
            if (Build.VERSION.SDK_INT < 16) {
                observer.removeGlobalOnLayoutListener(layoutListener);
            } else {
                observer.removeOnGlobalLayoutListener(layoutListener);
            }

            decorView = null;
        }

        super.onDestroy();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returning false leaves the touch to the web view, so taps and scrolls in the page still
        // work while the keyboard is asked to hide.
        if (keyboardShown) {
            serviceJs.hideSoftInputFromWindow();
        }
        return false;
    }
}
