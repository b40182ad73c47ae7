/*
 * Extends MessageDialog with a cancel button, a confirm button and a message whose two protocol
 * names are clickable. The base class only wires the buttons and links to three hooks; subclasses
 * supply what confirming and opening each protocol do.
 */
package cn.m4399.operate.account.onekey.wo;

import static cn.m4399.operate.ResourceHelper.getString;
import static cn.m4399.operate.ResourceHelper.getStringId;
import static cn.m4399.operate.ResourceHelper.getViewId;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import cn.m4399.operate.ui.BaseDialog;
import cn.m4399.operate.ui.MessageDialog;

/**
 * Asks the user, who has not ticked the privacy box, to agree to the platform's and the carrier's
 * protocols; each protocol's name opens it, and the confirm button agrees.
 */
abstract class PrivacyChoiceDialog extends MessageDialog {
    PrivacyChoiceDialog(Activity activity) {
        // The message passed here is a single space; setupData later puts the formatted prompt
        // into the message view.
        super(activity, createBuilder(), " ");
    }

    /**
     * Static because it runs inside the super constructor call, before the instance exists, so the
     * confirm listener reaches the subclass by casting the dialog it is handed.
     */
    private static BaseDialog.DialogBuilder createBuilder() {
        BaseDialog.DialogBuilder builder = new BaseDialog.DialogBuilder();
        builder.setTitleRes(getStringId("ct_account_title_privacy_activity"));
        builder.setNegativeButton(getStringId("m4399_action_cancel"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(getStringId("m4399_action_confirm"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog is dismissed before onConfirm runs, so it is already closing when the
                // subclass acts.
                dialog.dismiss();
                ((PrivacyChoiceDialog) dialog).onConfirm();
            }
        });
        return builder;
    }

    @Override
    protected void setupData() {
        super.setupData();
        String platform = getString(getStringId("m4399_ope_quick_auth_agreement"));
        String operator = getString(getStringId("unicom_link_privacy_name"));
        // The prompt's "%1$s" takes the carrier's name and "%2$s" the platform's. For example,
        // "Agree to %1$s and %2$s" becomes "Agree to <carrier name> and <platform name>". Only the
        // first occurrence of each placeholder is replaced, and each name then becomes a link to
        // its own protocol.
        new ClickableTextHelper((TextView) findViewById(getViewId("m4399_component_tv_message"))).setText(
                getString(getStringId("al_two_formatter_privacy_prompt")).replaceFirst("%1\\$s", operator)
                        .replaceFirst("%2\\$s", platform),
                ClickableTextHelper.createSegment(platform, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onShowPlatformProtocol();
                    }
                }),
                ClickableTextHelper.createSegment(operator, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onShowOperatorProtocol();
                    }
                }));
    }

    abstract void onConfirm();

    abstract void onShowPlatformProtocol();

    abstract void onShowOperatorProtocol();
}
