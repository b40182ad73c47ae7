/*
 * Settings dialog for the signed-in user, whose rows setupData fills in after the base has set up
 * the parent layout. Rows for VIP info, phone binding, password change, ID card binding and logout
 * each get a label, an optional prompt and a click handler. Each handler reports a numbered click
 * event and opens another dialog, page or confirmation. The ID card row is drawn from settingItem,
 * which is swapped for a fresh one after a bind. The phone row is redrawn from the current user at
 * setup, after a bind and on every window focus change.
 */
package cn.m4399.operate.extension.person;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.m4399.operate.Callback;
import cn.m4399.operate.ClickEventReporter;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.Result;
import cn.m4399.operate.SdkContext;
import cn.m4399.operate.TextUtil;
import cn.m4399.operate.ToastUtil;
import cn.m4399.operate.UserModel;
import cn.m4399.operate.account.AccountFacade;
import cn.m4399.operate.ui.BaseDialog.DialogBuilder;
import cn.m4399.operate.ui.MessageDialog;
import cn.m4399.operate.ui.NavigationBar;

/**
 * 个人中心 dialog
 */
public class UserCenterDialog extends BaseUserCenterDialog {

    /**
     * Describes the ID card row: label, status, action, URL and toast text. It must not be null,
     * and it is replaced after a bind when the new fetch returns data.
     */
    private UserSettingHelper.IdCardInfo settingItem;

    public UserCenterDialog(Activity activity, UserSettingHelper.IdCardInfo i) {
        super(activity, createBuilder());
        // The owner activity is what every click handler below passes on when it opens a page or
        // dialog.
        setOwnerActivity(activity);

        settingItem = i;
    }

    private static DialogBuilder createBuilder() {
        DialogBuilder dialogBuilder = new DialogBuilder();
        dialogBuilder.setLayout(ResourceHelper.getLayoutId("m4399_ope_uc_setting_dialog"));
        return dialogBuilder;
    }

    /**
     * Fills one row found by id; title is a string resource id. A prompt is shown only when
     * non-null, so a null prompt leaves that view as the layout defines it. Returns the row so
     * callers can style or hide it.
     */
    private ViewGroup bindSettingItem(int itemId, int title, String prompt) {
        ViewGroup item = (ViewGroup) findViewById(itemId);

        TextView label = (TextView) item.findViewById(ResourceHelper.getViewId("m4399_ope_id_user_center_setting"));
        label.setText(title);

        if (prompt != null) {
            TextView textView = (TextView) item.findViewById(ResourceHelper.getViewId("m4399_ope_id_user_setting_prompt"));
            textView.setText(prompt);
            textView.setVisibility(View.VISIBLE);
        }

        return item;
    }

    /**
     * Redraws the ID card row from the current settingItem and can run again after a bind. Every
     * property is reset except the prompt, which changes only when statusLabel is non-empty.
     */
    private void refreshIdCardItem() {
        ViewGroup item = (ViewGroup) findViewById(ResourceHelper.getViewId("assist_center_bind_id_card"));

        TextView label = (TextView) item.findViewById(ResourceHelper.getViewId("m4399_ope_id_user_center_setting"));
        label.setText(settingItem.label);

        TextView textView = (TextView) item.findViewById(ResourceHelper.getViewId("m4399_ope_id_user_setting_prompt"));
        if (!TextUtils.isEmpty(settingItem.statusLabel)) {
            textView.setVisibility(View.VISIBLE);
            // statusLabel is rendered as HTML markup, not as plain text.
            textView.setText(Html.fromHtml(settingItem.statusLabel));
        }

        // Only the action "disable" hides the arrow and disables the row, and noIdCard hides the
        // whole row whatever the action.
        boolean isDisable = "disable".equals(settingItem.action);
        View tag = item.findViewById(ResourceHelper.getViewId("m4399_ope_id_user_arrow"));
        tag.setVisibility(isDisable ? View.GONE : View.VISIBLE);

        item.setEnabled(!isDisable);

        item.setVisibility(settingItem.noIdCard ? View.GONE : View.VISIBLE);

        // The action is read from settingItem at click time, so it follows the latest fetched
        // item. "url" opens the binding fragment and "toast" shows its text; any other action only
        // reports the event.
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickEventReporter.reportClickEvent(25);
                if ("url".equals(settingItem.action)) {
                    BindIdCardFragment.launch(
                            getOwnerActivity(),
                            settingItem.urlTitle,
                            settingItem.url,
                            new Callback<Void>() {
                                @Override
                                public void onResult(Result<Void> response) {
                                    // After the fragment reports back, the setting is fetched
                                    // again to pick up the new status.
                                    UserSettingHelper.fetchUserSetting(getOwnerActivity(), new Callback<UserSettingHelper.IdCardInfo>() {
                                        @Override
                                        public void onResult(Result<UserSettingHelper.IdCardInfo> response) {
                                            // A null result keeps the current row as it is.
                                            UserSettingHelper.IdCardInfo info = response.getData();
                                            if (info != null) {
                                                settingItem = info;
                                                refreshIdCardItem();
                                            }
                                        }
                                    });
                                }
                            });
                } else if ("toast".equals(settingItem.action)) {
                    ToastUtil.show(settingItem.toast);
                }
            }
        });
    }

    private void setupBindPhoneItem() {
        // An already bound phone is shown as the prompt in the primary colour, and on this path
        // the row gets no click handler.
        if (TextUtil.isNotEmpty(new CharSequence[]{currentUser().bindedPhone})) {
            refreshBindPhoneColor();
            return;
        }

        ((TextView) bindSettingItem(ResourceHelper.getViewId("m4399_ope_id_ll_bind_phone"), ResourceHelper.getStringId("m4399_ope_uc_action_bind_phone"),
                ResourceHelper.getString(ResourceHelper.getStringId("m4399_ope_uc_action_bind_phone_sub_title")))
                .findViewById(ResourceHelper.getViewId("m4399_ope_id_user_setting_prompt")))
                .setTextColor(ResourceHelper.getColor(ResourceHelper.getColorId("m4399_ope_color_999999")));
        // When unbound, the row shows the subtitle in grey and opens the phone dialog. On its
        // callback the phone is read again, so a bind that set no number changes nothing and shows
        // no toast.
        setClickListener(ResourceHelper.getViewId("m4399_ope_id_ll_bind_phone"), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClickEventReporter.reportClickEvent(22);
                BindPhoneDialog.showBindPhoneDialog(getOwnerActivity(), new Callback<Void>() {
                    @Override
                    public void onResult(Result<Void> response) {
                        if (TextUtil.isNotEmpty(new CharSequence[]{currentUser().bindedPhone})) {
                            refreshBindPhoneColor();
                            ToastUtil.show(ResourceHelper.getStringId("m4399_ope_uc_action_bind_phone_success"));
                        }
                    }
                });
            }
        });
    }

    private void setupChangePwdItem() {
        bindSettingItem(ResourceHelper.getViewId("m4399_ope_id_ll_center_pwd"), ResourceHelper.getStringId("m4399_ope_uc_action_change_pwd"), null);
        setClickListener(ResourceHelper.getViewId("m4399_ope_id_ll_center_pwd"), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClickEventReporter.reportClickEvent(23);
                ChangePasswordDialog.open(getOwnerActivity());
            }
        });
    }

    private void setupLogoutItem() {
        bindSettingItem(ResourceHelper.getViewId("m4399_ope_id_ll_logout_account"), ResourceHelper.getStringId("m4399_ope_uc_action_logout"), null);
        setClickListener(ResourceHelper.getViewId("m4399_ope_id_ll_logout_account"), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClickEventReporter.reportClickEvent(24);
                // The owner activity is captured here and hosts the confirmation dialog.
                final Activity activity = getOwnerActivity();
                DialogBuilder builder = new DialogBuilder();
                builder.setPositiveButton(ResourceHelper.getStringId("m4399_ope_confirm"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // Confirming broadcasts close before logging out, so this dialog and every
                        // other listening dialog shut; cancel only dismisses the confirmation.
                        closeDialog();
                        AccountFacade.logout(true);
                    }
                });
                builder.setTitleRes(ResourceHelper.getStringId("m4399_ope_uc_logout_warning_msg"));
                builder.setNegativeButton(ResourceHelper.getStringId("m4399_action_cancel"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                new MessageDialog(activity, builder).show();
            }
        });
    }

    private void setupVipItem() {
        ViewGroup vipInfoView = bindSettingItem(ResourceHelper.getViewId("m4399_ope_id_ll_vip_info"), ResourceHelper.getStringId("m4399_ope_vip_info_title"), null);

        // A vipState of 0 hides the row; any other value shows it, and a tap opens VipInfoDialog
        // on the owner activity's UI thread.
        if (currentUser().vipState == 0) {
            vipInfoView.setVisibility(View.GONE);
        } else {
            vipInfoView.setVisibility(View.VISIBLE);
            vipInfoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClickEventReporter.reportClickEvent(26);
                    getOwnerActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new VipInfoDialog(getOwnerActivity()).show();
                        }
                    });
                }
            });
        }
    }

    /**
     * Reuses bindSettingItem with the phone number as the prompt, so the title is set again along
     * with the primary colour.
     */
    private void refreshBindPhoneColor() {
        ((TextView) bindSettingItem(ResourceHelper.getViewId("m4399_ope_id_ll_bind_phone"), ResourceHelper.getStringId("m4399_ope_uc_action_bind_phone"),
                currentUser().bindedPhone)
                .findViewById(ResourceHelper.getViewId("m4399_ope_id_user_setting_prompt")))
                .setTextColor(ResourceHelper.getColor(ResourceHelper.getColorId("m4399_color_primary")));
    }

    /**
     * Read fresh on every call, so the rows reflect a user refetched elsewhere.
     */
    private UserModel currentUser() {
        return SdkContext.getInstance().getUser();
    }

    @Override
    protected void setupViews() {
    }

    @Override
    protected void setupData() {
        // Must run first: the base finds parentLayout and applies the padding before the rows are
        // filled.
        super.setupData();

        NavigationBar navigationBar = new NavigationBar(findViewById(
                ResourceHelper.getViewId("m4399_ope_id_ll_container")));

        navigationBar.setTitle(ResourceHelper.getString(ResourceHelper.getStringId("m4399_ope_uc_title")));

        // Back dismisses only this dialog, while the tool broadcasts close to every listening
        // dialog.
        navigationBar.setReturnListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        navigationBar.addTool(ResourceHelper.getLayoutId("m4399_ope_extension_nav_tools_single_text"),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        closeDialog();
                    }
                });

        setupVipItem();
        setupBindPhoneItem();
        setupChangePwdItem();
        refreshIdCardItem();
        setupLogoutItem();

        TextView textView = (TextView) findViewById(ResourceHelper.getViewId("m4399_ope_id_tv_version"));
        // The version string is formatted from a string resource with SdkContext.sdkVersion.
        textView.setText(ResourceHelper.getFormattedString(ResourceHelper.getStringId("m4399_ope_vip_info_version"), SdkContext.sdkVersion));
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Focus comes back when dialogs opened from here close, so a phone bound meanwhile
        // appears; an empty number leaves the row as it is.
        if (TextUtil.isNotEmpty(new CharSequence[]{currentUser().bindedPhone})) {
            refreshBindPhoneColor();
        }
    }
}
