/*
 * Full-screen dialog where the user enters an 11-digit phone number and a code of up to 6 digits
 * to pass SMS verification. The send-code button opens PhoneSmsDialog for the typed number, and
 * its onConfirm swaps that button for a 60-second countdown. The confirm button hands both inputs
 * to PhoneValidator, whose listener calls drive the loading dialog, the toasts and, on success,
 * the shared callback and dismissal. setupData looks up the views that the watchers and the timer
 * use, so it must run before any click or tick. Dismissal cancels the timer, closes the SMS dialog
 * and detaches the watchers.
 */
package cn.m4399.operate.account.verify;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.m4399.operate.Callback;
import cn.m4399.operate.Result;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.ToastUtil;
import cn.m4399.operate.ui.text.TextWatcherAdapter;
import cn.m4399.operate.ui.ProgressDialog;

class SmsVerifyDialog extends BaseVerifyDialog implements View.OnClickListener,
        PhoneSmsDialog.SmsVerifyListener, PhoneValidator.PhoneValidatorListener {
    private final ProgressDialog loadingDialog;
    private final PhoneSmsDialog smsDialog;
    private PhoneValidator validator;

    private EditText phoneInput;
    private EditText codeInput;
    private Button sendCodeButton;
    private TextView countdownText;
    private Button confirmButton;
    /**
     * Value shown by the next tick. onConfirm resets it to 60 and each tick decrements it after
     * displaying it, so the first tick shows 60, the next 59, and so on.
     */
    private int countdownSeconds = 60;
    /**
     * Counts down for 60 s in 1 s steps; onTick only updates the label, and onFinish brings the
     * send button back.
     */
    private final CountDownTimer countdownTimer = new CountDownTimer(60000L, 1000L) {
        @Override
        public void onTick(long millisUntilFinished) {
            String text = ResourceHelper.getFormattedString(
                    ResourceHelper.getStringId("m4399_ope_verify_sms_down_timer_text"), countdownSeconds
            );
            countdownText.setText(text);
            countdownSeconds--;
        }

        @Override
        public void onFinish() {
            // Hides the countdown and restores the send-code button so another code can be
            // requested.
            countdownText.setVisibility(View.GONE);
            sendCodeButton.setVisibility(View.VISIBLE);
        }
    };

    SmsVerifyDialog(Activity activity, String phone, Callback<VerifyParams> callback) {
        super(activity, createBuilder(), callback);
        // The loading and SMS dialogs are built here on the activity, but the views are only
        // looked up later in setupData; the phone argument goes only to PhoneSmsDialog and never
        // fills phoneInput.
        setOwnerActivity(activity);
        loadingDialog = new ProgressDialog(activity, ResourceHelper.getStringId("m4399_ope_loading"));
        smsDialog = new PhoneSmsDialog(activity, phone);
    }

    private static DialogBuilder createBuilder() {
        DialogBuilder builder = new DialogBuilder();
        builder.setTheme(ResourceHelper.getStyleId("m4399.Operate.Theme.Dialog.Fullscreen"));
        builder.setWidth(-1);
        builder.setLayout(ResourceHelper.getLayoutId("m4399_ope_verify_sms_fragment"));
        return builder;
    }

    private final TextWatcher phoneWatcher = new TextWatcherAdapter() {
        @Override
        public void afterTextChanged(Editable editable) {
            // Confirm is enabled only when the phone has exactly 11 characters and the code is
            // non-empty; for example, 10 digits plus a code keeps it disabled. Both watchers apply
            // this same rule because either field may change last.
            confirmButton.setEnabled(editable.toString().length() == 11 && !codeInput.getText().toString().isEmpty());
        }
    };

    private final TextWatcher codeWatcher = new TextWatcherAdapter() {
        @Override
        public void afterTextChanged(Editable editable) {
            confirmButton.setEnabled(!editable.toString().isEmpty() && phoneInput.getText().toString().length() == 11);
        }
    };

    @Override
    protected void setupData() {
        // Must come first: super builds the navigation bar from the same layout.
        super.setupData();

        phoneInput = findViewById(ResourceHelper.getViewId("m4399_sms_verify_phone_number"));
        phoneInput.setImeActionLabel(ResourceHelper.getString(ResourceHelper.getStringId("m4399_action_confirm")), EditorInfo.IME_ACTION_DONE);
        codeInput = findViewById(ResourceHelper.getViewId("m4399_sms_verify_sms_code"));
        sendCodeButton = findViewById(ResourceHelper.getViewId("m4399_sms_verify_code_btn"));
        confirmButton = findViewById(ResourceHelper.getViewId("m4399_ope_sms_verify_confirm_btn"));
        countdownText = findViewById(ResourceHelper.getViewId("m4399_sms_verify_down_timer_text"));

        validator = new PhoneValidator(this);

        // The 11-character cap matches the length checks in the watchers, requestSmsCode and
        // submitVerification; the numeric input type asks for a number keyboard.
        phoneInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        phoneInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        phoneInput.addTextChangedListener(phoneWatcher);
        // The code is capped at 6 characters, but submission only checks that it is non-empty.
        codeInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        codeInput.addTextChangedListener(codeWatcher);
        codeInput.setImeActionLabel(ResourceHelper.getString(ResourceHelper.getStringId("m4399_action_done")), EditorInfo.IME_ACTION_DONE);
        sendCodeButton.setOnClickListener(this);
        smsDialog.setListener(this);
        confirmButton.setOnClickListener(this);
        // Teardown runs on dismissal, whether after success or through the return button.
        // Cancelling the timer keeps onTick from writing to a closed dialog's views, and
        // hideLoading clears any spinner left open.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                countdownTimer.cancel();
                smsDialog.dismiss();
                codeInput.removeTextChangedListener(codeWatcher);
                phoneInput.removeTextChangedListener(phoneWatcher);
                hideLoading();
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Ids are resolved by resource name on each click and compared with if/else, since they
        // are not compile-time constants usable in a switch.
        if (id == ResourceHelper.getViewId("m4399_sms_verify_code_btn")) {
            requestSmsCode();
        } else if (id == ResourceHelper.getViewId("m4399_ope_sms_verify_confirm_btn")) {
            submitVerification();
        }
    }

    private void requestSmsCode() {
        String phone = phoneInput.getText().toString();
        // The send button has no watcher gating it, so the length is checked here and a toast
        // explains a wrong number.
        if (phone.length() != 11) {
            ToastUtil.show(ResourceHelper.getStringId("m4399_ope_verify_sms_phone_number_err_text"));
            return;
        }
        smsDialog.show();
        // Passes the number currently typed, which can differ from the phone given to the
        // constructor.
        smsDialog.setPhone(phone);
    }

    private void submitVerification() {
        String code = codeInput.getText().toString();
        String phone = phoneInput.getText().toString();
        // Repeats the watchers' rule, with a separate toast for a bad phone and for an empty code.
        if (phone.length() != 11) {
            ToastUtil.show(ResourceHelper.getStringId("m4399_ope_verify_sms_phone_number_err_text"));
            return;
        }
        if (code.isEmpty()) {
            ToastUtil.show(ResourceHelper.getStringId("m4399_ope_verify_sms_code_err_text"));
            return;
        }
        // Argument order is code first, then phone.
        validator.validatePhone(code, phone);
    }

    @Override
    public void showLoading() {
        // The null check and the isShowing guard let showLoading and hideLoading be called
        // repeatedly; hideLoading is reached from success, from validator completion and from
        // dismissal.
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    @Override
    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onVerifySuccess(VerifyParams params) {
        // hide loading dialog
        hideLoading();
        ToastUtil.show(ResourceHelper.getStringId("m4399_ope_verify_success"));
        // The callback gets the params before dismiss; dismiss then runs the teardown listener,
        // and PhoneValidator calls hideLoading once more afterwards, which the guard absorbs.
        callback.onResult(new Result<>(Result.SUCCESS, params));
        dismiss();
    }

    @Override
    public void onConfirm() {
        countdownText.setVisibility(View.VISIBLE);
        sendCodeButton.setVisibility(View.GONE);
        countdownSeconds = 60; // 重置倒计时
        // Cancelling before start restarts a timer that is already running, so a second confirm
        // begins again from 60 rather than running two timers.
        countdownTimer.cancel();
        countdownTimer.start();
    }

    @Override
    public void showError(String message) {
        // Shows the server's message as given.
        ToastUtil.show(message);
    }
}
