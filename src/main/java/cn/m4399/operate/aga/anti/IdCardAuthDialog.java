/*
 * Dialog that asks for a real name and an ID number, with every label, link and tip driven by a
 * PageConfig. onCreate calls initViews, which fills and shows or hides each view from the config,
 * builds clickable tip and law texts, and wires the listeners. The close, account and touch
 * listeners must be set through the chained setters before the dialog is created, because they are
 * read at that point. The commit button is enabled only while both fields are non-empty. A commit
 * passes the input, this dialog and both callbacks to RealNameVerifier.verify.
 */
package cn.m4399.operate.aga.anti;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.m4399.operate.Callback;
import cn.m4399.operate.LinkInfo;
import cn.m4399.operate.PageConfig;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.SdkContext;
import cn.m4399.operate.SdkManager;
import cn.m4399.operate.StatusBarHelper;
import cn.m4399.operate.TextUtil;
import cn.m4399.operate.ToastUtil;
import cn.m4399.operate.UserModel;
import cn.m4399.operate.aga.anti.view.IdCardNameEditText;
import cn.m4399.operate.aga.anti.view.IdCardSerialEditText;
import cn.m4399.operate.aga.anti.view.LinkMovementHelper;
import cn.m4399.operate.aga.auth.ForeignFragment;
import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.ui.MessageDialog;
import cn.m4399.operate.dialog.RealNameVerifier;
import cn.m4399.operate.ui.text.TextWatcherAdapter;
import cn.m4399.operate.ui.BaseDialog;
import cn.m4399.operate.ui.HtmlFragment;

public class IdCardAuthDialog extends MessageDialog implements View.OnClickListener {

    private final PageConfig config;
    private final SdkManager.LoginCallback callback;
    private final Callback<RealNameVerifier.IdInfo> dialogCallback;
    private final boolean guest;
    private TouchListener touchListener;
    private View.OnClickListener closeListener;
    private View.OnClickListener accountListener;
    private IdCardNameEditText nameEdit;
    private IdCardSerialEditText serialEdit;
    private TextView commitButton;
    /**
     * Shared by both edit fields, so a change in either one re-evaluates the commit button.
     */
    private final TextWatcherAdapter textWatcher = new TextWatcherAdapter() {
        @Override
        public void afterTextChanged(Editable editable) {
            super.afterTextChanged(editable);
            commitButton.setEnabled(!TextUtils.isEmpty(nameEdit.getText()) && !TextUtils.isEmpty(serialEdit.getText()));
        }
    };

    public IdCardAuthDialog(Activity activity, boolean guest, PageConfig config, SdkManager.LoginCallback callback
            , Callback<RealNameVerifier.IdInfo> dialogCallback) {
        // createBuilder is static because it must run inside the super call, before any instance
        // fields exist.
        super(activity, createBuilder());
        // Link clicks open fragments through getOwnerActivity, so the owner must be set here.
        setOwnerActivity(activity);
        this.config = config;
        this.callback = callback;
        this.dialogCallback = dialogCallback;
        this.guest = guest;
    }

    private static BaseDialog.DialogBuilder createBuilder() {
        BaseDialog.DialogBuilder builder = new BaseDialog.DialogBuilder();
        builder.setLayout(ResourceHelper.getLayoutId("m4399_ope_auth_dialog"));
        builder.setTheme(ResourceHelper.getStyleId("m4399.Operate.Theme.Dialog.Translucent"));
        builder.setWidth(ResourceHelper.getDimenId("m4399_ope_aga_guest_auth_w"));
        // Together with setCanceledOnTouchOutside(false) in onCreate, neither back nor an outside
        // touch closes the dialog.
        builder.setCancelable(false);
        return builder;
    }

    private void initViews() {
        ImageView closeIcon = findViewById(ResourceHelper.getViewId("m4399_ope_id_iv_close"));
        LinearLayout accountLayout = findViewById(ResourceHelper.getViewId("m4399_ope_id_ll_account"));
        TextView accountText = findViewById(ResourceHelper.getViewId("m4399_ope_id_tv_account"));
        TextView titleText = findViewById(ResourceHelper.getViewId("m4399_ope_id_tv_title"));
        TextView nameLabelText = findViewById(ResourceHelper.getViewId("m4399_ope_id_tv_name"));
        TextView identifyLabelText = findViewById(ResourceHelper.getViewId("m4399_ope_id_tv_identify"));
        TextView foreignText = findViewById(ResourceHelper.getViewId("m4399_ope_id_tv_foreign"));
        TextView linkText = findViewById(ResourceHelper.getViewId("m4399_ope_id_tv_link"));
        commitButton = findViewById(ResourceHelper.getViewId("m4399_ope_id_tv_commit"));
        nameEdit = findViewById(ResourceHelper.getViewId("m4399_ope_id_edt_name"));
        serialEdit = findViewById(ResourceHelper.getViewId("m4399_ope_id_edt_identify"));

        // Applies the config's length limits to the name and ID fields.
        setConstraintLengths(config.nameLimit, config.idcardLimit);

        initWarnTip();
        // updateVisibility runs before fillTexts; it decides visibility from the config strings,
        // not from the views' current text.
        updateVisibility(closeIcon, accountLayout, titleText, nameLabelText, identifyLabelText, linkText, foreignText);
        fillTexts(accountText, titleText, nameLabelText, identifyLabelText, linkText, foreignText);
        initTipText();
        initDestroyText();
        // Reads closeListener and accountListener now, so setters called after onCreate have no
        // effect on these views.
        bindClickListeners(closeIcon, accountLayout, linkText, foreignText);
    }

    /**
     * 底部文字提示
     */
    private void initDestroyText() {
        TextView destroyTextView = findViewById(ResourceHelper.getViewId("m4399_ope_id_tv_destroy"));
        final PageConfig.LawInfo lawInfo = config.lawContent;
        String fullContent = lawInfo.content;
        String linkText = lawInfo.linkText;
        final String url = lawInfo.url;

        // Empty content hides the view and ends setup.
        destroyTextView.setVisibility(TextUtils.isEmpty(fullContent) ? View.GONE : View.VISIBLE);

        if (TextUtils.isEmpty(fullContent)) {
            return;
        }

        // Uses plain text when linkText is empty or not in the content. Otherwise the first
        // occurrence becomes clickable. Example: content "See terms here" with link "terms" spans
        // 4 to 9.
        if (TextUtils.isEmpty(linkText) || !fullContent.contains(linkText)) {
            destroyTextView.setText(fullContent);
        } else {
            SpannableString spannable = new SpannableString(fullContent);
            if (fullContent.contains(linkText)) {
                int start = fullContent.indexOf(linkText);
                int end = start + linkText.length();
                spannable.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        HtmlFragment.Builder builder = HtmlFragment.newBuilder();
                        builder.setFragmentClass(HtmlFragment.class);
                        builder.setTitle(lawInfo.title);
                        builder.setEntryUrl(url);
                        builder.setNavigation(1);
                        builder.showIn(getOwnerActivity(), OperateActivity.class);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        // Draws the link in the configured gray without an underline.
                        ds.setColor(getContext().getResources().getColor(ResourceHelper.getColorId("m4399_ope_color_666666")));
                        ds.setUnderlineText(false);
                    }
                }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            destroyTextView.setText(spannable);
        }

        // Clickable spans receive taps only when the view has a link movement method.
        destroyTextView.setMovementMethod(LinkMovementHelper.create());
    }

    /**
     * 示例文字
     */
    private void initTipText() {
        TextView tipTextView = findViewById(ResourceHelper.getViewId("m4399_ope_id_tv_tip"));
        String fullText = config.tips;
        String nameText = config.nameExample;
        String idcardText = config.idcardExample;

        tipTextView.setVisibility(TextUtils.isEmpty(fullText) ? View.GONE : View.VISIBLE);

        if (TextUtils.isEmpty(fullText)) {
            return;
        }

        // Without a name example found in the tips, the whole text is shown plain.
        if (TextUtils.isEmpty(nameText) || !fullText.contains(nameText)) {
            tipTextView.setText(fullText);
        } else {
            // Example: tips "Example: Name ID" with examples "Name" and "ID". normalText is
            // "Example: ", plus a newline when not in landscape. fullText becomes "Name ID", with
            // spans at 0-4 and 5-7.
            String normalText = fullText.substring(0, fullText.indexOf(nameText));
            if (getContext().getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                normalText = normalText + "\n";
            }
            fullText = fullText.substring(fullText.indexOf(nameText));
            SpannableString spannable = new SpannableString(fullText);
            setLinkSpan(nameText, fullText, spannable, normalText);
            setLinkSpan(idcardText, fullText, spannable, normalText);
            // normalText stays unstyled, and the example part carries the copy spans.
            appendSpannedText(tipTextView, normalText, spannable);
            tipTextView.setMovementMethod(LinkMovementHelper.create());
        }
    }

    /**
     * Spans only the first occurrence. Indices are relative to the example text, not the whole
     * view text. CopySpan keeps the spannable and normalText so it can rebuild the view later.
     */
    private void setLinkSpan(String name, String fullText, SpannableString spannable, String normalText) {
        if (fullText.contains(name)) {
            int startIndex = fullText.indexOf(name);
            int len = name.length();
            spannable.setSpan(new CopySpan(name, spannable, startIndex, startIndex + len, normalText), startIndex, startIndex + len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Rebuilds the whole view text. It is called again after each span change so the view shows
     * the updated spans.
     */
    private void appendSpannedText(TextView tv, String normalText, SpannableString spannable) {
        tv.setText(normalText);
        tv.append(spannable);
    }

    private void setConstraintLengths(int nameMaxLength, int serialMaxLength) {
        nameEdit.setConstraintLength(nameMaxLength);
        serialEdit.setConstraintLength(serialMaxLength);
    }

    private void bindClickListeners(ImageView closeIcon, LinearLayout accountLayout, TextView linkText, TextView foreignText) {
        closeIcon.setOnClickListener(closeListener);
        accountLayout.setOnClickListener(accountListener);
        nameEdit.addTextChangedListener(textWatcher);
        serialEdit.addTextChangedListener(textWatcher);
        linkText.setOnClickListener(this);
        commitButton.setOnClickListener(this);
        // Foreign-user link: config.autLink.url is a format string that receives the uid, the
        // access token and the game ID, in that order.
        foreignText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SdkContext sdkContext = SdkContext.getInstance();
                UserModel user = sdkContext.getUser();
                HtmlFragment.Builder builder = HtmlFragment.newBuilder();
                builder.setFragmentClass(ForeignFragment.class);
                builder.setTitle(config.autLink.text);
                builder.setEntryUrl(String.format(config.autLink.url, user.uid, user.accessToken, SdkManager.getInstance().getListener().getGameId()));
                builder.showIn(getOwnerActivity(), OperateActivity.class);
            }
        });
    }

    private void fillTexts(TextView accountText, TextView titleText, TextView nameLabelText, TextView idcardLabelText, TextView linkText, TextView foreignText) {
        // Guests get the pay switch-account button config; other users get the normal one.
        accountText.setText((guest ? config.paySwitchAccountButton : config.switchAccountButton).text);
        titleText.setText(config.title);
        nameLabelText.setText(config.nameLabel);
        idcardLabelText.setText(config.idcardLabel);
        nameEdit.setHint(config.namePlaceholder);
        serialEdit.setHint(config.idcardPlaceholder);
        foreignText.setText(Html.fromHtml(config.autLink.text));
        linkText.setText(Html.fromHtml(config.link.text));
        commitButton.setText(config.buttons.text);
    }

    private void updateVisibility(ImageView closeIcon, LinearLayout accountLayout, TextView titleText, TextView nameLabelText, TextView idcardLabelText, TextView linkText, TextView foreignText) {
        closeIcon.setVisibility(TextUtils.isEmpty(config.closeButton.icon) ? View.GONE : View.VISIBLE);
        // INVISIBLE rather than GONE keeps the account row's space in the layout.
        accountLayout.setVisibility((guest ? config.paySwitchAccountButton : config.switchAccountButton).visible ? View.VISIBLE : View.INVISIBLE);
        titleText.setVisibility(TextUtils.isEmpty(config.title) ? View.GONE : View.VISIBLE);
        nameLabelText.setVisibility(TextUtils.isEmpty(config.nameLabel) ? View.GONE : View.VISIBLE);
        idcardLabelText.setVisibility(TextUtils.isEmpty(config.idcardLabel) ? View.GONE : View.VISIBLE);
        foreignText.setVisibility(TextUtils.isEmpty(config.autLink.text) ? View.GONE : View.VISIBLE);
        linkText.setVisibility(TextUtils.isEmpty(config.link.text) ? View.GONE : View.VISIBLE);
        // Must run after foreignText and linkText get their visibility. The divider shows only
        // when both links show, and the container when either does.
        findViewById(ResourceHelper.getViewId("m4399_ope_id_view_line")).setVisibility((foreignText.getVisibility() == View.VISIBLE && linkText.getVisibility() == View.VISIBLE) ? View.VISIBLE : View.GONE);
        findViewById(ResourceHelper.getViewId("m4399_ope_id_ll_link")).setVisibility((foreignText.getVisibility() == View.VISIBLE || linkText.getVisibility() == View.VISIBLE) ? View.VISIBLE : View.GONE);
        // Each edit field follows its label's visibility, so an empty label hides its input too.
        nameEdit.setVisibility(nameLabelText.getVisibility());
        serialEdit.setVisibility(idcardLabelText.getVisibility());
        // An empty button text hides the commit button.
        commitButton.setVisibility(TextUtils.isEmpty(config.buttons.text) ? View.GONE : View.VISIBLE);
    }

    /**
     * 警告提示文字
     */
    private void initWarnTip() {
        final String warnTipStr = config.errTips;
        final TextView warnTip = findViewById(ResourceHelper.getViewId("m4399_ope_id_tv_warn_tip_first_count"));
        final TextView warnTipOtherCount = findViewById(ResourceHelper.getViewId("m4399_ope_id_tv_warn_tip_other_count"));
        // The warning view is made visible only when errTips is non-empty.
        if (TextUtil.isNotEmpty(new CharSequence[]{warnTipStr})) {
            warnTip.setText(Html.fromHtml(warnTipStr));
            warnTip.setVisibility(View.VISIBLE);
        }
        // Move everything after the first line into the second view
        warnTip.post(new Runnable() {
            @Override
            public void run() {
                if (warnTip.getLineCount() > 1) {
                    // lineEnd is an offset into the displayed text. A fresh Html.fromHtml of the
                    // same string gives matching offsets for the split.
                    int lineEnd = warnTip.getLayout().getLineEnd(0);
                    CharSequence htmlString = Html.fromHtml(warnTipStr);
                    warnTip.setText(htmlString.subSequence(0, lineEnd));
                    warnTipOtherCount.setVisibility(View.VISIBLE);
                    warnTipOtherCount.setText(htmlString.subSequence(lineEnd, htmlString.length()));
                }
            }
        });

        // Only the value 1 shows the warning icon.
        if (config.errTipsIcon == 1) {
            ImageView imageView = findViewById(ResourceHelper.getViewId("m4399_ope_id_iv_warn_tip"));
            imageView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Setters return this for chaining and must be called before the dialog is shown.
     */
    public IdCardAuthDialog setCloseListener(View.OnClickListener closeListener) {
        this.closeListener = closeListener;
        return this;
    }

    IdCardAuthDialog setTouchListener(TouchListener listener) {
        this.touchListener = listener;
        return this;
    }

    public IdCardAuthDialog setAccountListener(View.OnClickListener accountListener) {
        this.accountListener = accountListener;
        return this;
    }

    @Override
    public void onClick(View v) {
        // IDs are looked up by name at runtime through ResourceHelper, so a switch on constants is
        // not possible.
        if (v.getId() == ResourceHelper.getViewId("m4399_ope_id_tv_commit")) {
            // Passes this dialog and both callbacks to the verifier.
            RealNameVerifier.verify(getOwnerActivity(), nameEdit.getText().toString(), serialEdit.getText().toString(), this, null, callback, dialogCallback);
        } else if (v.getId() == ResourceHelper.getViewId("m4399_ope_id_tv_link")) {
            LinkInfo info = config.link;
            String linkUrl = info.url;
            // For links containing the feedback path checked here, the udid, uid and access token
            // are appended with "&", joining the URL's existing query string.
            if (linkUrl != null && linkUrl.contains("account.example/feedback/")) {
                linkUrl = info.url + "&udid=" + SdkContext.getInstance().getUdid() + "&uid=" + SdkContext.getInstance().getUser().uid + "&accessToken=" + SdkContext.getInstance().getUser().accessToken;
            }
            HtmlFragment.Builder builder = HtmlFragment.newBuilder();
            builder.setFragmentClass(UCFragment.class);
            builder.setTitle(info.text);
            builder.setNavigation(1);
            builder.setEntryUrl(linkUrl);
            builder.showIn(getOwnerActivity(), OperateActivity.class);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Together with the builder's non-cancelable setting, the dialog stays until code
        // dismisses it.
        setCanceledOnTouchOutside(false);

        // Status-bar adjustment runs before the views are initialised.
        StatusBarHelper.adjustDialogByImpl(this);
        initViews();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is forwarded, and only when a touch listener was set. Every event still
        // reaches super.
        if (event.getAction() == MotionEvent.ACTION_DOWN && touchListener != null) {
            touchListener.onTouch(event);
        }
        return super.onTouchEvent(event);
    }

    /**
     * Tip span that copies its example text to the clipboard on tap, shows a toast, and highlights
     * its range for 1 s.
     */
    private class CopySpan extends ClickableSpan {

        private final String copyUrl;
        private final SpannableString span;
        private final int start;
        private final int end;
        private final String normalText;

        CopySpan(String copyUrl, SpannableString span, int start, int end, String normalText) {
            this.copyUrl = copyUrl;
            this.span = span;
            this.start = start;
            this.end = end;
            this.normalText = normalText;
        }

        @Override
        public void onClick(View widget) {

            TextUtil.copyToClipboard(this.copyUrl);
            ToastUtil.show(ResourceHelper.getStringId("m4399_ope_auth_copy_success"));
            // Adds a highlight background over this span's range in the shared spannable.
            span.setSpan(new BackgroundColorSpan(getContext().getResources().getColor(ResourceHelper.getColorId("m4399_ope_selector_spannable_click"))), this.start, this.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The view text is rebuilt so the new highlight appears.
            appendSpannedText((TextView) widget, this.normalText, span);
            // The highlight reset runs 1000 ms after the tap.
            widget.postDelayed(new ResetHighlightTask((TextView) widget), 1000);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // Example spans are drawn in gray without an underline.
            ds.setColor(getContext().getResources().getColor(ResourceHelper.getColorId("m4399_rec_color_gray_bbbbbb")));
            ds.setUnderlineText(false);
        }

        private class ResetHighlightTask implements Runnable {

            private final TextView v;

            ResetHighlightTask(TextView v) {
                this.v = v;
            }

            @Override
            public void run() {
                // Adds a span with color 0, which is fully transparent, over the same range, then
                // rebuilds the text.
                span.setSpan(new BackgroundColorSpan(0), CopySpan.this.start, CopySpan.this.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                appendSpannedText(v, CopySpan.this.normalText, span);
            }
        }

    }

}
