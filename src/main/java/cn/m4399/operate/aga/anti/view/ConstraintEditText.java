/*
 * An EditText that checks text before it is inserted. Text committed by an input method and text
 * pasted from the clipboard both go through validateInput, which runs the rules given to
 * setConstraints against the current content and cursor. When a rule returns a non-empty message,
 * the message is shown as a toast and the insertion is dropped. Subclasses install rules and read
 * the stored constraint length inside them. Rules must be set before onCreateInputConnection runs,
 * or input-method text is not wrapped.
 */
package cn.m4399.operate.aga.anti.view;

import android.content.ClipboardManager;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;
import android.widget.TextView;

import cn.m4399.operate.SdkCore;
import cn.m4399.operate.ToastUtil;

/**
 * 输入过滤器，覆盖默认的输入框类 {@link EditText}。
 */
public class ConstraintEditText extends EditText implements TextView.OnEditorActionListener {
    /**
     * Only stored and returned here; subclass rules read it through getConstraintLength to decide
     * their limits.
     */
    private int constraintLength;
    private ConstraintRule[] rules;

    public ConstraintEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ConstraintEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnEditorActionListener(this);
    }

    /**
     * Returns true when no rules are set. Rules are tried in array order, and each gets the
     * current text, the selection start and the input. The first applicable rule with a non-empty
     * message shows its toast and stops the loop with false.
     */
    private boolean validateInput(CharSequence input) {
        if (rules == null) {
            return true;
        }
        Editable origin = getText();
        int cursor = getSelectionStart();
        for (ConstraintRule f : rules) {
            if (f.isApplicable(origin, cursor, input.toString())) {
                String message = f.getErrorMessage(origin, cursor, input.toString());
                if (!TextUtils.isEmpty(message)) {
                    ToastUtil.show(message);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Reads only the first item of the primary clip, through the application context. Returns null
     * when there is no clipboard service, no primary clip, or no text on that item.
     */
    private String getCopied() {
        String clip = null;
        ClipboardManager cm = (ClipboardManager) SdkCore.getAppContext()
                .getSystemService(Context.CLIPBOARD_SERVICE);

        if (cm != null && cm.getPrimaryClip() != null) {
            CharSequence text = cm.getPrimaryClip().getItemAt(0).getText();
            if (text != null) {
                clip = text.toString();
            }
        }
        return clip;
    }

    public int getConstraintLength() {
        return constraintLength;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection ic = super.onCreateInputConnection(outAttrs);
        // Text from the input method is checked only when at least one rule exists at the moment
        // the connection is created; otherwise the plain connection is returned.
        if (rules != null && rules.length > 0) {
            // 拦截输入法输入
            ic = new ConstraintInputConnection(ic, true);
        }
        return ic;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning false leaves the event unconsumed, so the default editor action still runs.
        return false;
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        boolean isDone = false;
        if (id == android.R.id.paste) {
            // 拦截粘贴
            String copied = getCopied();
            // An empty or null clip skips validation and falls through to the normal paste.
            if (!TextUtils.isEmpty(copied)) {
                // A failed check sets isDone so super is skipped: the paste is dropped and the
                // item is reported as handled.
                isDone = !validateInput(copied);
            }
        }
        if (!isDone) {
            isDone = super.onTextContextMenuItem(id);
        }

        return isDone;
    }

    public void setConstraintLength(int constraintLength) {
        this.constraintLength = constraintLength;
    }

    public void setConstraints(ConstraintRule... rules) {
        this.rules = rules;
    }

    private class ConstraintInputConnection extends InputConnectionWrapper
            implements InputConnection {
        ConstraintInputConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        /**
         * Only commitText is intercepted. The && short-circuits, so the target never receives
         * rejected text, and false is returned to the input method.
         */
        @Override
        public boolean commitText(CharSequence text, int newCursorPosition) {
            return validateInput(text) && super.commitText(text, newCursorPosition);
        }
    }
}
