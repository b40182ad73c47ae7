/*
 * Builds a dialog whose title, body and up to two buttons are filled from a shared params object
 * when the dialog is first created. DialogBuilder collects settings into DialogParams, and build()
 * fills in default layout and theme ids. The constructor inflates a separate holding layout of
 * ready-made section views. In onCreate the dialog sets its own layout, finds the title and
 * content frames, and then applyParams moves the needed section views out of the holding layout
 * into those frames, binds the buttons and attaches the dismiss listener. Nothing is placed before
 * onCreate runs, so the frames are null until then.
 */
package cn.m4399.operate.pay.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.m4399.operate.ResourceHelper;

public class BaseDialog extends Dialog {

    /**
     * The builder and the dialog share this one instance; the dialog reads it only in onCreate, so
     * changes made to the builder's params before the dialog is created still take effect.
     */
    private static class DialogParams {
        public Context context;
        public int themeRes;
        public CharSequence titleText;
        public boolean titleDismissable;
        public View titleView;
        public CharSequence messageText;
        public View messageView;
        public CharSequence positiveText;
        public DialogInterface.OnClickListener positiveListener;
        public CharSequence negativeText;
        public DialogInterface.OnClickListener negativeListener;
        public DialogInterface.OnDismissListener dismissListener;
        public boolean cancelable;
        /**
         * Zero or less means build() substitutes the default layout id; themeRes follows the same
         * rule.
         */
        public int layoutRes;
        /**
         * Passed to ViewGroup.LayoutParams as width and height, so it takes pixel values or
         * MATCH_PARENT/WRAP_CONTENT; when null, the layout's own size applies.
         */
        public Pair<Integer, Integer> size;

        public DialogParams(Context context) {
            this.context = context;
        }

        @Override
        public String toString() {
            return "BuildParams [mCancelable=" + cancelable
                    + ", mTitleText=" + titleText
                    + ", mMessage=" + messageText
                    + ", mPositiveButtonText=" + positiveText
                    + ", mNegativeButtonText=" + negativeText
                    + "]";
        }
    }

    public static class DialogBuilder {
        public DialogParams params;

        /**
         * @throws IllegalArgumentException 如果不是 Activity context
         */
        public DialogBuilder(Context context) {
            // Any context other than an Activity fails here with IllegalArgumentException rather
            // than later, when the dialog would need an Activity window to attach to.
            if (!(context instanceof Activity)) {
                throw new IllegalArgumentException(
                        "Only Activity context can be used to create BaseDialog");
            }

            params = new DialogParams(context);
        }

        public DialogBuilder setThemeRes(int themeResId) {
            params.themeRes = themeResId;
            return this;
        }

        public DialogBuilder setCustomView(View customView) {
            params.messageView = customView;
            return this;
        }

        public DialogBuilder setCancelable(boolean cancelable) {
            params.cancelable = cancelable;
            return this;
        }

        /**
         * Defaults are filled only for unset ids, so a theme given through setThemeRes is kept;
         * the dialog is created but not shown.
         */
        public BaseDialog build() {
            if (params.layoutRes <= 0) {
                // 默认布局
                params.layoutRes = ResourceHelper.getLayoutId("m4399_com_base_dialog");
            }

            if (params.themeRes <= 0) {
                // 默认主题
                params.themeRes = ResourceHelper.getStyleId("m4399.Theme.Dialog.Base");
            }

            BaseDialog dialog = new BaseDialog(params.context, params);
            return dialog;
        }
    }

    protected DialogParams params;
    /**
     * A holding layout of spare section views, separate from the layout installed in onCreate;
     * views are taken out of it and moved into titleArea and contentArea.
     */
    protected LinearLayout rootView;
    protected FrameLayout titleArea;
    protected FrameLayout contentArea;

    protected BaseDialog(Context context, DialogParams params) {
        super(context, params.themeRes);
        this.params = params;
        // Inflated with no parent, so its children can later be detached and added to the dialog's
        // frames.
        rootView = (LinearLayout) LayoutInflater.from(context).inflate(
                ResourceHelper.getLayoutId("m4399_com_base_dialog_default_sections"), null, false);

        setCancelable(params.cancelable);
    }

    /**
     * The right button is the positive one and passes which=1 to its listener; the left button
     * passes 0. A button whose text is null is hidden. A button with text but no listener shows
     * the text, and no click listener is attached here. When both texts are null, the whole button
     * row is hidden too. Each lookup may return null if the chosen layout lacks that view, and
     * that step is then skipped.
     */
    private void bindButtons() {
        boolean positiveEnable = null != params.positiveText;
        boolean negativeEnable = null != params.negativeText;
        Button positive = (Button) findViewById(ResourceHelper.getViewId("base_dialog_right_btn"));
        if (null != positive) {
            if (positiveEnable) {

                positive.setText(params.positiveText);

                if (null != params.positiveListener) {
                    positive.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            params.positiveListener.onClick(BaseDialog.this, 1);
                        }
                    });
                }
            } else {
                positive.setVisibility(View.GONE);
            }
        }

        Button negative = (Button) findViewById(ResourceHelper.getViewId("base_dialog_left_btn"));
        if (null != negative) {
            if (negativeEnable) {

                negative.setText(params.negativeText);

                if (null != params.negativeListener) {
                    negative.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            params.negativeListener.onClick(BaseDialog.this, 0);
                        }
                    });
                }
            } else {
                negative.setVisibility(View.GONE);
            }
        }

        if (!negativeEnable && !positiveEnable) {
            LinearLayout container = (LinearLayout) findViewById(
                    ResourceHelper.getViewId("base_dialog_ll_btns_container"));
            if (null != container) {
                container.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A custom view takes precedence; message text is used only when no view was given, and null
     * text leaves the content frame empty.
     */
    private void fillContent() {
        if (null != params.messageView) {
            contentArea.addView(params.messageView);
        } else {
            setContentText(params.messageText);
        }
    }

    /**
     * Precedence runs from a custom title view, to title text with a close button, to plain title
     * text; with no title at all, the title frame and the separator are hidden.
     */
    private void setupTitle() {
        if (null != params.titleView) {
            titleArea.addView(params.titleView);
        } else if (null != params.titleText) {
            if (params.titleDismissable) {
                // Unlike the other lookups this branch has no null checks, so the holding layout
                // must contain this row with both its title and close views.
                LinearLayout dismissableTitle = (LinearLayout) rootView.findViewById(
                        ResourceHelper.getViewId("base_dialog_dismissable_title"));

                TextView title = (TextView) dismissableTitle.findViewById(
                        ResourceHelper.getViewId("tv_title"));
                title.setText(params.titleText);

                ImageButton close = (ImageButton) dismissableTitle.findViewById(
                        ResourceHelper.getViewId("iv_dismiss"));
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });

                // A view can have only one parent, and addView would throw IllegalStateException
                // while the row is still inside rootView, so it is detached first.
                rootView.removeView(dismissableTitle);
                // title and close button
                titleArea.addView(dismissableTitle);
            } else {
                setTitle(params.titleText);
            }
        } else {
            // 不显示标题的样式
            titleArea.setVisibility(View.GONE);
            ImageView separator = (ImageView) findViewById(
                    ResourceHelper.getViewId("base_dialog_separator"));
            if (null != separator) {
                separator.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Called from onCreate after both frames are looked up; setTitle and setContentText do nothing
     * while those frames are still null.
     */
    protected void applyParams() {
        if (params == null) return;

        setupTitle();

        // fill message
        fillContent();

        // apply button
        bindButtons();

        if (null != params.dismissListener) {
            setOnDismissListener(params.dismissListener);
        }
    }

    /**
     * Takes effect only when the text, the default content view and contentArea are all non-null.
     * Once moved, the view is no longer under rootView, so a later call finds nothing and leaves
     * the content unchanged.
     */
    public void setContentText(CharSequence text) {
        TextView messageView = (TextView) rootView.findViewById(
                ResourceHelper.getViewId("base_dialog_default_content"));
        if (null != text && null != messageView && null != contentArea) {
            messageView.setText(text);

            // remove message from root layout
            rootView.removeView(messageView);
            contentArea.addView(messageView);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This local shadows the rootView field, which still holds the section views that
        // applyParams draws from.
        View rootView = LayoutInflater.from(getContext()).inflate(params.layoutRes, null, false);
        // With a size, the inflated view is installed with explicit layout params; without one,
        // the layout id is set directly and sized by its own attributes.
        if (params.size != null) {
            setContentView(rootView,
                    new ViewGroup.LayoutParams(params.size.first, params.size.second));
        } else {
            setContentView(params.layoutRes);
        }

        titleArea = (FrameLayout) findViewById(ResourceHelper.getViewId("base_dialog_title_erea"));
        contentArea = (FrameLayout) findViewById(ResourceHelper.getViewId("base_dialog_main_content"));

        // Must follow the two lookups above, because the title and content steps need both frames.
        applyParams();
    }

    /**
     * Puts the text into the custom title frame instead of the window title, with the same
     * non-null checks and one-time move as setContentText.
     */
    @Override
    public void setTitle(CharSequence title) {
        TextView titleView = (TextView) rootView.findViewById(
                ResourceHelper.getViewId("base_dialog_default_title"));
        if (null != title && null != titleView && null != titleArea) {
            titleView.setText(title);

            // remove title from root layout
            rootView.removeView(titleView);
            titleArea.addView(titleView);
        }
    }
}
