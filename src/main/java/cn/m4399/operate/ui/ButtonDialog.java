/*
 * setupViews runs during BaseDialog.onCreate and inflates only the stubs of buttons whose text is
 * set, then finds each button by name and wires it. A click reports the dialog and BUTTON_POSITIVE
 * or BUTTON_NEGATIVE to the builder's listener.
 */
package cn.m4399.operate.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import cn.m4399.operate.ResourceHelper;

/**
 * Shows the builder's buttons: each one inflates its stub ("m4399_id_stub_positive_container",
 * "m4399_id_stub_negative_container", and the divider stub when both are set) and runs its
 * listener, or dismisses when it has none.
 */
public abstract class ButtonDialog extends BaseDialog {
    public ButtonDialog(Activity activity, DialogBuilder builder) {
        super(activity, builder);
    }

    private void bindButton(String stub, String button, CharSequence text,
                            final DialogInterface.OnClickListener listener, final int which) {
        // The stub is inflated first because the button view lives inside the stub's layout and
        // cannot be found before.
        inflateStub(ResourceHelper.getViewId(stub));
        TextView view = (TextView) findViewById(ResourceHelper.getViewId(button));
        view.setText(text);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A listener takes over the click completely: the dialog stays open unless the
                // listener dismisses it.
                if (listener != null) {
                    listener.onClick(ButtonDialog.this, which);
                } else {
                    dismiss();
                }
            }
        });
    }

    @Override
    protected void setupViews() {
        if (builder.positiveText != null) {
            bindButton("m4399_id_stub_positive_container", "m4399_id_tv_positive",
                    builder.positiveText, builder.positiveListener, BUTTON_POSITIVE);
        }
        if (builder.negativeText != null) {
            bindButton("m4399_id_stub_negative_container", "m4399_id_tv_negative",
                    builder.negativeText, builder.negativeListener, BUTTON_NEGATIVE);
            if (builder.positiveText != null) {
                inflateStub(ResourceHelper.getViewId("m4399_id_stub_vertical_divider"));
            }
        }
    }
}
