/*
 * Runs the slider captcha in a fullscreen dialog: setupData loads a captcha through
 * BlockVerifyPresenter, the layout reports the dragged position back through submitPosition, and
 * the presenter answers through the BlockVerifyCallback methods. A pass toasts success, hands the
 * VerifyParams to the callback and dismisses, while a load error shows the layout's retry state.
 * The layout and presenter fields are only assigned in setupData, so every listener and callback
 * method assumes it has already run.
 */
package cn.m4399.operate.account.verify;

import android.content.Context;
import android.view.ViewGroup;

import cn.m4399.operate.Callback;
import cn.m4399.operate.Result;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.ToastUtil;
import cn.m4399.operate.ui.BaseDialog;

/**
 * 滑块验证码
 */
class BlockVerifyDialog extends BaseVerifyDialog implements BlockVerifyLayout.Listener,
        BlockVerifyPresenter.BlockVerifyCallback {
    /**
     * Handed to the presenter as the URL from which each captcha is fetched, both on setup and on
     * every reload.
     */
    private final String abId;
    private BlockVerifyLayout layout;
    /**
     * Set by a delayed reload so that the next loaded captcha also calls layout.refresh() exactly
     * once; onCaptchaLoaded clears it when it is used.
     */
    private boolean pendingRefresh = false;
    private BlockVerifyPresenter presenter;

    public BlockVerifyDialog(Context context, String abId, Callback<VerifyParams> callback) {
        super(context, createBuilder(), callback);

        this.abId = abId;
    }

    private static BaseDialog.DialogBuilder createBuilder() {
        BaseDialog.DialogBuilder builder = new BaseDialog.DialogBuilder();
        builder.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        builder.setTheme(ResourceHelper.getStyleId("m4399.Operate.Theme.Dialog.Fullscreen"));
        builder.setLayout(ResourceHelper.getLayoutId("m4399_ope_verify_block_fragment"));
        return builder;
    }

    @Override
    public void submitPosition(int pos) {
        layout.showLoading();
        presenter.verify(pos);
    }

    @Override
    public void onCaptchaLoaded(CaptchaInfo captchaInfo) {
        layout.hideLoading();
        layout.setCaptcha(captchaInfo);

        if (pendingRefresh) {
            pendingRefresh = false;

            layout.refresh();
        }
    }

    @Override
    public void onVerified(final VerifyParams params) {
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
    public void reloadCaptcha(boolean needDelay) {
        layout.showLoading();
        layout.reset();
        presenter.loadCaptcha(abId);

        if (needDelay) {
            // A reload without delay leaves the flag untouched, so a refresh already pending from
            // an earlier delayed reload still happens.
            pendingRefresh = true;
        }
    }

    @Override
    public void onVerifyFailed(String msg) {
        // Only the network-error message is toasted and ends the loading state, and verification
        // is then disabled; any other message is not toasted and re-enables verification so the
        // dialog stays usable.
        boolean shouldStay = false;

        // 网络错误时提示用户并停止加载状态
        int networkErrResId = ResourceHelper.getStringId("m4399_ope_verify_network_err_text");
        if (msg.equals(ResourceHelper.getString(networkErrResId))) {
            ToastUtil.show(msg);
            layout.hideLoading();
        } else {
            shouldStay = true;
        }

        layout.setVerifyEnabled(shouldStay);
    }

    @Override
    protected void setupData() {
        super.setupData();

        layout = (BlockVerifyLayout) findViewById(ResourceHelper.getViewId("block_captcha_layout"));
        layout.setListener(this);

        presenter = new BlockVerifyPresenter(this);

        layout.showLoading();
        layout.reset();
        presenter.loadCaptcha(abId);
    }
}
