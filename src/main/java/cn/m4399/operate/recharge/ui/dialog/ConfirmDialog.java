/*
 * A confirmation dialog whose content is built entirely in setup. setup stores the parameters and
 * listeners, inflates a shared layout into the window, and fills in the title, the message and an
 * optional icon. It then shows, hides and wires the two buttons based on how many labels were
 * given and which listeners are non-null. setup must run before show, because the views exist only
 * after inflation. setContentView(int) does nothing, so inflateContent is the only place a layout
 * gets installed.
 */
package cn.m4399.operate.recharge.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.m4399.operate.ResourceHelper;

/**
 * 用于待确认的问题。
 * 目前包括充值卡支付的告警框。
 */
public class ConfirmDialog extends Dialog {
    protected Context context;
    protected DialogParams params;
    protected LeftClickListener leftListener;
    protected RightClickListener rightListener;

    protected View contentView;
    protected TextView titleView, messageView;
    protected ImageView iconView;
    protected Button leftButton, rightButton;

    public ConfirmDialog(Context context) {
        // The theme id is resolved by name through ResourceHelper at runtime. The title feature is
        // requested in the constructor, before any content is set, so only the inflated layout
        // shows.
        super(context, ResourceHelper.getStyleId("m4399TransparentDialogStyle"));
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.context = context;
    }

    private RelativeLayout titleContainer;

    private void bindTitle() {
        this.titleContainer = (RelativeLayout) contentView
                .findViewById(ResourceHelper.getViewId("dialog_title_container"));

        this.messageView = (TextView) contentView
                .findViewById(ResourceHelper.getViewId("tv_dialog_msg"));
        // Lets a long message scroll inside the text view.
        this.messageView.setMovementMethod(ScrollingMovementMethod.getInstance());

        // Title and icon are looked up inside dialog_title_container, so the layout must nest them
        // there.
        this.titleView = (TextView) this.titleContainer
                .findViewById(ResourceHelper.getViewId("tv_dialog_title"));

        this.iconView = (ImageView) this.titleContainer.findViewById(ResourceHelper
                .getViewId("iv_dialog_title_logo"));

        this.messageView.setText(params.message);
        this.titleView.setText(params.title);
        // An iconRes of 0 means no icon: the image view is set to GONE so it takes no space. Any
        // other value is used as a drawable resource id.
        if (params.iconRes == 0) {
            this.iconView.setVisibility(View.GONE);
        } else {
            this.iconView.setVisibility(View.VISIBLE);
            this.iconView.setImageResource(params.iconRes);
        }
    }

    private void inflateContent() {
        LayoutInflater inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(
                ResourceHelper.getLayoutId("m4399_ope_dialog_common"), null);
        // Installs the inflated view through the View overload; the int overload below ignores its
        // argument.
        super.setContentView(contentView);
    }

    /**
     * Left empty, so a caller passing a layout id changes nothing; the content comes only from
     * inflateContent.
     */
    @Override
    public void setContentView(int layoutResId) {
    }

    private void bindLeftClick() {
        this.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads leftListener when the click happens, so it uses whatever setup stored
                // last.
                leftListener.onLeftClick();
            }
        });
    }

    private void bindRightClick() {
        this.rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rightListener.onRightClick();
            }
        });
    }

    /**
     * The label count picks the layout. With 2 labels both buttons show, labelled [0] on the left
     * and [1] on the right, and both are bound. With 1 label a single button is used: the left one
     * if a left listener exists, otherwise the right one if a right listener exists, otherwise
     * neither changes. Any count above 2 returns and keeps the layout defaults. Example: {cancel,
     * confirm} gives cancel on the left and confirm on the right.
     */
    protected void setupButtons() {
        int length = params.buttons.length;
        this.leftButton = (Button) contentView.findViewById(ResourceHelper
                .getViewId("btn_dialog_left"));
        this.rightButton = (Button) contentView.findViewById(ResourceHelper
                .getViewId("btn_dialog_right"));
        switch (length) {
            default:
                return;
            case 0:
                // With no labels both buttons are hidden, then execution continues into the
                // one-label branch.
                this.leftButton.setVisibility(View.GONE);
                this.rightButton.setVisibility(View.GONE);
            case 1:
                if (this.leftListener == null) {
                    if (this.rightListener != null) {
                        this.leftButton.setVisibility(View.GONE);
                        this.rightButton.setText(params.buttons[0]);
                        this.bindRightClick();
                    }
                } else {
                    this.rightButton.setVisibility(View.GONE);
                    this.leftButton.setText(params.buttons[0]);
                    this.bindLeftClick();
                }
                return;
            case 2:
                this.leftButton.setVisibility(View.VISIBLE);
                this.rightButton.setVisibility(View.VISIBLE);
                this.leftButton.setText(params.buttons[0]);
                this.rightButton.setText(params.buttons[1]);
                this.bindRightClick();
                this.bindLeftClick();
        }
    }

    /**
     * Params and listeners must be stored before inflateContent, bindTitle and setupButtons,
     * because those read them.
     */
    public void setup(DialogParams params, RightClickListener rc,
                      LeftClickListener lc) {
        this.params = params;
        this.rightListener = rc;
        this.leftListener = lc;
        this.inflateContent();
        this.bindTitle();
        this.setupButtons();
    }

    public interface LeftClickListener {
        void onLeftClick();
    }

    public interface RightClickListener {
        void onRightClick();
    }

    /**
     * Plain data holder: iconRes 0 hides the icon, and buttons must be non-null because
     * setupButtons reads its length.
     */
    public static class DialogParams {
        public String title;
        public String message;
        public int iconRes;

        public String[] buttons;
    }
}
