/*
 * Exposes methods that the customer-service web page calls from JavaScript, tied to one activity
 * and one question input. WebView calls these methods on a background thread, so each one that
 * touches the UI only posts a Message. The main-thread handler maps its what code to an action: 0
 * shows the keyboard, 1 opens the complaint page, 2 closes the activity, 3 opens a URL in a new
 * page and 4 opens the dialer. device answers directly because it touches no view.
 */
package cn.m4399.operate.extension.ics;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Keep;
import android.support.v4.app.FragmentActivity;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.widget.EditText;

import cn.m4399.operate.Callback;
import cn.m4399.operate.Result;
import cn.m4399.operate.SdkContext;
import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.extension.index.DialogHelper;
import cn.m4399.operate.extension.index.UrlBuilder;
import cn.m4399.operate.ui.HtmlFragment;

@Keep
public class CustomerServiceJs {
    private final FragmentActivity fragmentActivity;
    private final EditText edtQuestion;
    /**
     * Holds only the latest posted Message; every call builds a new one, so messages already
     * queued are unaffected.
     */
    private Message message;

    public CustomerServiceJs(FragmentActivity fragmentActivity,
                             EditText edtQuestion) {
        this.fragmentActivity = fragmentActivity;
        this.edtQuestion = edtQuestion;
    }

    private void showFeedbackFullScreenDialog() {
        GameUrlLoader.requestGameUrl(fragmentActivity, "complaintAdd", new Callback<GameUrlLoader.GameUrl>() {
            @Override
            public void onResult(Result<GameUrlLoader.GameUrl> response) {
                // The complaint page takes its title and URL from the game URL reply, and the URL
                // gets the SDK version appended as a query parameter.
                final GameUrlLoader.GameUrl gameUrl = response.getData();

                HtmlFragment.Builder builder = HtmlFragment.newBuilder();
                builder.setFragmentClass(ComplaintsFragment.class);
                builder.setTitle(gameUrl.title);
                builder.setEntryUrl(UrlBuilder.appendQuery(gameUrl.url,
                        "sdk_version=" + SdkContext.sdkVersion));
                builder.showIn(fragmentActivity);
            }
        });
    }

    // Runs the JavaScript requests on the main thread
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A null activity or input drops every request, including close and dial, which do not
            // use the input.
            if (fragmentActivity == null || edtQuestion == null) {
                return;
            }
            if (msg.what == 0) {
                showSoftInputFromWindow();
            } else if (msg.what == 1) {
                showFeedbackFullScreenDialog();
            } else if (msg.what == 2) {
                DialogHelper.sendCloseBroadcast(fragmentActivity);
                fragmentActivity.finish();
            } else if (msg.what == 3) {
                HtmlFragment.Builder builder = HtmlFragment.newBuilder();
                builder.setFragmentClass(HtmlFragment.class);
                builder.setEntryUrl((String) msg.obj);
                builder.showIn(fragmentActivity, OperateActivity.class);
            } else if (msg.what == 4) {
                // ACTION_DIAL opens the dialer with the number filled in without placing the call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + msg.obj));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                fragmentActivity.startActivity(intent);
            }
        }
    };

    @JavascriptInterface
    public void backToGame() {
        // The close runs on the main thread through code 2.
        message = new Message();
        message.what = 2;
        handler.sendMessage(message);
    }

    @JavascriptInterface
    public String device() {
        return SdkContext.getInstance().getDevice();
    }

    void hideSoftInputFromWindow() {
        if (edtQuestion == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) edtQuestion.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(edtQuestion.getWindowToken(), 0);
        }
        // The cursor goes back to the start after the keyboard is hidden.
        edtQuestion.setSelection(0);
    }

    @JavascriptInterface
    public void inputQuestion() {
        message = new Message();
        message.what = 0;
        handler.sendMessage(message);
    }

    @JavascriptInterface
    public void makePhone(String number) {
        message = new Message();
        message.what = 4;
        message.obj = number;
        handler.sendMessage(message);
    }

    void showSoftInputFromWindow() {
        if (edtQuestion == null) {
            return;
        }
        // The input is made focusable and focused before showSoftInput, which opens a keyboard for
        // a focused view. The cursor goes to the end of any text already typed.
        edtQuestion.setFocusable(true);
        edtQuestion.setFocusableInTouchMode(true);
        edtQuestion.requestFocus();
        edtQuestion.setSelection(edtQuestion.length());
        InputMethodManager imm = (InputMethodManager) edtQuestion.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        imm.showSoftInput(edtQuestion, 0);
    }

    @JavascriptInterface
    public void startFeedback() {
        message = new Message();
        message.what = 1;
        handler.sendMessage(message);
    }

    @JavascriptInterface
    public void startPage(String url) {
        // The URL travels in msg.obj and opens in an HtmlFragment hosted by OperateActivity.
        message = new Message();
        message.what = 3;
        message.obj = url;
        handler.sendMessage(message);
    }
}
