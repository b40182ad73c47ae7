/*
 * The constructor takes the theme from the builder; onCreate then inflates the builder's layout,
 * sizes the window, applies cancelable and the title, and finally calls setupViews and then
 * setupData. So subclass binding always sees the content view already attached and the title
 * already shown. The find-and-set helpers cast by id and expect the view to exist in the layout
 * with the matching type. DialogBuilder only stores values, and its default theme, layout and
 * width ids are resolved by name when a builder is constructed.
 */
package cn.m4399.operate.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.widget.TextView;

import cn.m4399.operate.ResourceHelper;

/**
 * A dialog whose theme, layout, width, title and buttons come from a DialogBuilder; subclasses
 * bind their views in setupViews and their data in setupData, both run once when it is created.
 */
public abstract class BaseDialog extends Dialog {
    protected final DialogBuilder builder;
    protected View contentView;

    public BaseDialog(Context context, DialogBuilder builder) {
        super(context, builder.theme);
        this.builder = builder;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With a null parent the root's own layout_width is not applied, so the dialog's width
        // comes from the window size set in applyWidth.
        contentView = getLayoutInflater().inflate(builder.layout, null);
        setContentView(contentView);
        applyWidth();
        setCancelable(builder.cancelable);
        // Set after setContentView so the overridden setTitle can find the title view in the
        // inflated layout.
        if (builder.title != null) {
            setTitle(builder.title);
        }
        // setupData follows setupViews, so data binding can rely on views the subclass has already
        // looked up.
        setupViews();
        setupData();
    }

    /**
     * The builder's width is pixels or a layout constant, or else a dimen resource id.
     */
    protected void applyWidth() {
        Window window = getWindow();
        if (window != null) {
            int width = builder.width;
            // Application resource ids carry 0x7f in their top byte, so such a value is read as a
            // dimen id: 0x7f060012 >>> 24 is 0x7f and is resolved to pixels, while 600 passes
            // through and MATCH_PARENT (-1, top byte 0xff) stays a layout constant.
            if (width >>> 24 == 0x7f) {
                width = getContext().getResources().getDimensionPixelSize(width);
            }
            // Height always wraps the content; only the width is configurable.
            window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            // 0 keeps the theme's window animations.
            if (builder.animation != 0) {
                window.setWindowAnimations(builder.animation);
            }
        }
    }

    protected abstract void setupViews();

    protected abstract void setupData();

    /**
     * Also shows the title in the layout's "m4399_id_tv_title" view, where it has one.
     */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        View view = findViewById(ResourceHelper.getViewId("m4399_id_tv_title"));
        if (view instanceof TextView) {
            // The view is made visible here, so a layout can keep it hidden until a title is set.
            view.setVisibility(View.VISIBLE);
            ((TextView) view).setText(title);
        }
    }

    /**
     * These helpers cast without checks: an id missing from the layout gives a
     * NullPointerException, and a view of another type gives a ClassCastException.
     */
    protected void setText(int id, CharSequence text) {
        ((TextView) findViewById(id)).setText(text);
    }

    protected void setTextRes(int id, int stringId) {
        ((TextView) findViewById(id)).setText(stringId);
    }

    protected void setVisible(int id, boolean visible) {
        findViewById(id).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    protected void setClickListener(int id, View.OnClickListener listener) {
        findViewById(id).setOnClickListener(listener);
    }

    /**
     * A ViewStub inflates only once and then leaves the hierarchy, so a second call on the same id
     * no longer finds the stub and fails.
     */
    protected View inflateStub(int id) {
        return ((ViewStub) findViewById(id)).inflate();
    }

    /**
     * Chainable settings; by default the "m4399.Theme.Dialog.Base" theme, the confirm layout, the
     * medium width and cancelable.
     */
    public static class DialogBuilder {
        /**
         * These defaults are resolved when the builder is created, so ResourceHelper must already
         * be able to look up resources at that point.
         */
        int theme = ResourceHelper.getStyleId("m4399.Theme.Dialog.Base");
        int layout = ResourceHelper.getLayoutId("m4399_ope_support_dialog_confirm_layout");
        /**
         * Holds a dimen id, not pixels; applyWidth tells the two apart by the value's top byte.
         */
        int width = ResourceHelper.getDimenId("m4399_dialog_width_medium");
        /**
         * 0 means keep the theme's animations.
         */
        int animation;
        public boolean cancelable = true;
        CharSequence title;
        CharSequence message;
        /**
         * In ButtonDialog, a null text hides the button entirely, and a null listener makes the
         * button simply dismiss.
         */
        CharSequence positiveText;
        DialogInterface.OnClickListener positiveListener;
        CharSequence negativeText;
        DialogInterface.OnClickListener negativeListener;

        public DialogBuilder setTheme(int theme) {
            this.theme = theme;
            return this;
        }

        public DialogBuilder setLayout(int layout) {
            this.layout = layout;
            return this;
        }

        public DialogBuilder setWidth(int width) {
            this.width = width;
            return this;
        }

        public DialogBuilder setAnimation(int animation) {
            this.animation = animation;
            return this;
        }

        public DialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * The string is resolved at once, in the locale current when the builder is set up.
         */
        public DialogBuilder setTitleRes(int titleId) {
            this.title = ResourceHelper.getString(titleId);
            return this;
        }

        public DialogBuilder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public DialogBuilder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public DialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(ResourceHelper.getString(textId), listener);
        }

        public DialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public DialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(ResourceHelper.getString(textId), listener);
        }

        public DialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }
    }
}
