package cn.m4399.operate.recharge.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.m4399.operate.ResourceHelper;

/**
 * Asks for the captcha the pay server wants: the captcha image (tap it for a new one), the input
 * and a submit button, which is off from a tap until the next state.
 */
public class CaptchaDialog extends Dialog {
    private final ImageView image;
    private final EditText input;
    private final Button submit;

    public CaptchaDialog(Activity activity) {
        super(activity, ResourceHelper.getStyleId("m4399.Theme.Dialog.Base"));
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(32, 32, 32, 32);
        image = new ImageView(activity);
        input = new EditText(activity);
        submit = new Button(activity);
        submit.setText(ResourceHelper.getStringId("m4399_ope_confirm"));
        // These sizes and the padding are pixels, not dp, so the image is smaller on denser
        // screens.
        content.addView(image, new LinearLayout.LayoutParams(360, 120));
        content.addView(input);
        content.addView(submit);
        setContentView(content);
    }

    public void setCaptchaImage(Bitmap bitmap) {
        image.setImageBitmap(bitmap);
    }

    /**
     * 0 after a wrong captcha clears the input; any state lets the user submit again.
     */
    public void setState(int state) {
        if (state == 0) {
            clearInput();
        }
        // Turns back on the submit button that the tap in setSubmitListener turned off.
        submit.setEnabled(true);
    }

    public void clearInput() {
        input.setText("");
    }

    public String getInput() {
        return input.getText().toString();
    }

    public void setRefreshListener(View.OnClickListener listener) {
        image.setOnClickListener(listener);
    }

    public void setSubmitListener(final View.OnClickListener listener) {
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turned off before the listener runs, so a double tap sends one check; only
                // setState turns it back on.
                submit.setEnabled(false);
                listener.onClick(v);
            }
        });
    }
}
