/*
 * Asks the user for an image captcha code before an SMS is sent to a phone, in a dialog that
 * cannot be cancelled by the back key or an outside touch. Each show() clears the code and fetches
 * a new captcha image through SmsCaptchaPresenter. The confirm button submits the code, the phone
 * set by setPhone and the device, and the presenter's SmsCallback methods drive the outcome. A
 * sent SMS calls the listener's onConfirm and closes; a failed send reloads the captcha and clears
 * the input; a rejected phone number toasts and closes without notifying the listener.
 */
package cn.m4399.operate.account.verify;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.ToastUtil;
import cn.m4399.operate.ui.BaseDialog;

public class PhoneSmsDialog extends BaseDialog implements View.OnClickListener, SmsCaptchaPresenter.SmsCallback {

    /**
     * Forwarded with every captcha and SMS request; the presenter maps it through SdkContext
     * before sending.
     */
    private final String device;
    private ImageView captchaView;
    private TextView captchaLoadingView;
    private Button confirmButton;
    private View loadingLayout;
    /**
     * Sent with each confirm, so it must be set through setPhone before the user presses confirm.
     */
    private String phone;

    private SmsCaptchaPresenter presenter;
    private EditText codeEditor;

    public PhoneSmsDialog(Activity owner, String device) {
        super(owner, createBuilder());

        this.device = device;
    }

    private static BaseDialog.DialogBuilder createBuilder() {
        BaseDialog.DialogBuilder builder = new BaseDialog.DialogBuilder();
        builder.setTheme(ResourceHelper.getStyleId("m4399.Theme.Dialog.Base"));
        builder.setLayout(ResourceHelper.getLayoutId("m4399_ope_verify_sms_dialog"));
        return builder;
    }

    /**
     * Optional; both onSmsSent and the cancel button check it for null before calling it.
     */
    private SmsVerifyListener listener;

    public interface SmsVerifyListener {

        void onConfirm();

        void onCancel();
    }

    /**
     * Swaps the loading indicator back for the confirm button; each SMS-send reply handler calls
     * it so the button returns after a submit.
     */
    private void showConfirmButton() {
        loadingLayout.setVisibility(View.GONE);
        confirmButton.setVisibility(View.VISIBLE);
    }

    /**
     * Requests a new image and switches the image area to its disabled loading text; the
     * presenter's reply later shows either the image or the failure text.
     */
    private void loadCaptcha() {
        presenter.loadCaptcha(device);
        showCaptchaLoading();
    }

    private void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        confirmButton.setVisibility(View.GONE);
    }

    private void showCaptchaLoadFailed() {
        captchaView.setVisibility(View.GONE);
        captchaLoadingView.setVisibility(View.VISIBLE);
        // Enabled so that a tap on the failure text reaches onClick and loads a new captcha.
        captchaLoadingView.setEnabled(true);
        captchaLoadingView.setText(ResourceHelper.getStringId("m4399_ope_verify_loading_fail_text"));
    }

    private void showCaptchaLoading() {
        captchaView.setVisibility(View.GONE);
        captchaLoadingView.setVisibility(View.VISIBLE);
        // Disabled while a load is running, so taps on the loading text do not start a second
        // request.
        captchaLoadingView.setEnabled(false);
        captchaLoadingView.setText(ResourceHelper.getString(ResourceHelper.getStringId("m4399_ope_loading")));
    }

    private void showCaptchaView() {
        captchaView.setVisibility(View.VISIBLE);
        captchaLoadingView.setVisibility(View.GONE);
    }

    @Override
    public void onCaptchaLoaded(Bitmap bitmap) {
        showCaptchaView();
        captchaView.setImageBitmap(bitmap);
    }

    public void setListener(SmsVerifyListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPhoneError(String msg) {
        ToastUtil.show(msg);
        showConfirmButton();
        dismiss();
    }

    @Override
    public void onCaptchaError(String msg) {
        // The response message is not shown; only the fixed failure text appears in the image
        // area.
        showCaptchaLoadFailed();
    }

    @Override
    public void onSmsSent() {
        showConfirmButton();
        if (listener != null) {
            listener.onConfirm();
        }
        dismiss();
    }

    @Override
    public void onSmsFailed(String msg) {
        showConfirmButton();
        // A failed send loads a fresh captcha and clears the typed code, so the user answers a new
        // image.
        loadCaptcha();
        codeEditor.setText("");
        // An empty response message produces no toast.
        if (!msg.isEmpty()) {
            ToastUtil.show(msg);
        }
    }

    @Override
    protected void setupViews() {
        // Back-key and outside-touch dismissal are turned off, leaving the cancel button as the
        // way to close without sending.
        setCancelable(false);
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    @Override
    protected void setupData() {
        codeEditor = (EditText) findViewById(ResourceHelper.getViewId("m4399_ope_sms_verify_dialog_editor"));
        codeEditor.setImeActionLabel(ResourceHelper.getString(ResourceHelper.getStringId("m4399_action_confirm")), EditorInfo.IME_ACTION_DONE);

        captchaView = (ImageView) findViewById(ResourceHelper.getViewId("m4399_ope_sms_verify_pic_view"));
        captchaLoadingView = (TextView) findViewById(ResourceHelper.getViewId("m4399_ope_sms_verify_loading_view"));
        confirmButton = (Button) findViewById(ResourceHelper.getViewId("m4399_ope_sms_verify_dialog_confirm_btn"));
        loadingLayout = findViewById(ResourceHelper.getViewId("m4399_ope_sms_verify_dialog_confirm_loading"));

        presenter = new SmsCaptchaPresenter(this);

        setClickListener(ResourceHelper.getViewId("m4399_ope_sms_verify_dialog_cancel_btn"), this);
        confirmButton.setOnClickListener(this);
        captchaView.setOnClickListener(this);
        captchaLoadingView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceHelper.getViewId("m4399_ope_sms_verify_dialog_confirm_btn")) {
            // The confirm button is hidden before the request starts and only comes back when a
            // send reply arrives.
            showLoading();
            presenter.submitSms(codeEditor.getText().toString(), phone, device);
        } else if (id == ResourceHelper.getViewId("m4399_ope_sms_verify_dialog_cancel_btn")) {
            dismiss();
            if (listener != null) {
                listener.onCancel();
            }
        } else if (id == ResourceHelper.getViewId("m4399_ope_sms_verify_pic_view")
                || id == ResourceHelper.getViewId("m4399_ope_sms_verify_loading_view")) {
            loadCaptcha();
        }
    }

    @Override
    public void show() {
        super.show();

        // Each showing starts with an empty code and a fresh captcha image.
        codeEditor.setText("");
        loadCaptcha();
    }
}
