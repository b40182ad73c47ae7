/*
 * Runs the click-the-points captcha in a fullscreen dialog: setupData loads a captcha through
 * ClickVerifyPresenter, the layout submits the tapped points through submitPoints, and the
 * presenter's ClickVerifyCallback methods update the layout. A pass toasts, reports the
 * VerifyParams to the callback and dismisses. A wrong answer marks the layout and loads a new
 * captcha after a short delay.
 */
package cn.m4399.operate.account.verify;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;
import android.view.ViewGroup;

import cn.m4399.operate.Callback;
import cn.m4399.operate.Result;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.ToastUtil;
import cn.m4399.operate.ui.BaseDialog;

import java.util.List;

/**
 * 点击验证码
 */
class ClickVerifyDialog extends BaseVerifyDialog implements ClickVerifyLayout.Listener,
        ClickVerifyPresenter.ClickVerifyCallback {
    private final String abId;

    /**
     * Bound to the looper of the thread that builds the dialog; it runs retryTask for the delayed
     * reload after a wrong answer.
     */
    private final Handler handler = new Handler();
    /**
     * When set, the next loaded captcha also triggers one layout.refresh(); onCaptchaLoaded clears
     * it.
     */
    private boolean pendingRefresh = false;
    /**
     * Clears the marked points and fetches a new captcha without touching the loading state or
     * pendingRefresh; it uses layout and presenter, so it can only run after setupData.
     */
    private final Runnable retryTask = new Runnable() {
        @Override
        public void run() {
            layout.reset();
            presenter.loadCaptcha(abId);
        }
    };

    private ClickVerifyLayout layout;
    private ClickVerifyPresenter presenter;

    public ClickVerifyDialog(Context context, String abId, Callback<VerifyParams> callback) {
        super(context, createBuilder(), callback);

        this.abId = abId;
    }

    private static BaseDialog.DialogBuilder createBuilder() {
        BaseDialog.DialogBuilder builder = new BaseDialog.DialogBuilder();
        builder.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        builder.setTheme(android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        builder.setLayout(ResourceHelper.getLayoutId("m4399_ope_verify_click_fragment"));
        return builder;
    }

    @Override
    public void onCaptchaLoaded(Bitmap bitmap, String text) {
        layout.hideLoading();
        layout.setCaptcha(bitmap, text);

        // 重刷验证码
        if (pendingRefresh) {
            pendingRefresh = false;
            layout.refresh();
        }
    }

    @Override
    public void onVerified(VerifyParams params) {
        layout.hideLoading();
        ToastUtil.show(ResourceHelper.getStringId("m4399_ope_verify_success"));
        callback.onResult(new Result<VerifyParams>(Result.SUCCESS, params));
        dismiss();
    }

    @Override
    public void onError(String msg) {
        layout.hideLoading();
        layout.showRetry();
        ToastUtil.show(msg);
    }

    @Override
    public void submitPoints(List<Pair<Integer, Integer>> points) {
        layout.showLoading();
        presenter.submitPoints(points);
    }

    @Override
    public void reloadCaptcha(boolean needDelay) {
        layout.showLoading();
        layout.reset();
        presenter.loadCaptcha(abId);

        // Only a delayed reload refreshes again once loaded; the retry button's reload (no delay)
        // would otherwise reload without end.
        if (needDelay) {
            pendingRefresh = true;
        }
    }

    @Override
    public void onVerifyFailed(String msg) {
        // 空消息或网络错误时提示用户并停止加载状态
        int networkErrResId = ResourceHelper.getStringId("m4399_ope_verify_network_err_text");
        if (TextUtils.isEmpty(msg) || msg.equals(ResourceHelper.getString(networkErrResId))) {
            ToastUtil.show(msg);
            layout.hideLoading();
        } else {
            // Any other non-empty message counts as a wrong answer; the loading state is not
            // hidden here, since onCaptchaLoaded or onError does that after the reload.
            layout.markWrong();
            // 延迟后重置并重新加载验证码
            handler.removeCallbacks(retryTask);
            handler.postDelayed(retryTask, 800);
        }
    }

    @Override
    protected void setupData() {
        super.setupData();

        layout = (ClickVerifyLayout) findViewById(ResourceHelper.getViewId("click_captcha_layout"));
        layout.setListener(this);

        presenter = new ClickVerifyPresenter(this);

        layout.showLoading();
        layout.reset();
        presenter.loadCaptcha(abId);
    }
}
