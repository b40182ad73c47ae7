/*
 * A card-number field whose single rule, rebuilt on every input-connection creation, rejects
 * inserted text when the existing char count plus the inserted char count exceeds the constraint
 * length. A length of zero or less disables it.
 */
package cn.m4399.operate.aga.anti.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import cn.m4399.operate.ResourceHelper;

/**
 * 过滤限制证件号码输入长度，覆盖默认的输入框类 {@link ConstraintEditText}
 */
public class IdCardSerialEditText extends ConstraintEditText {
    public IdCardSerialEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only this constructor sets the input type; the two-argument one goes straight to the
     * superclass's three-argument constructor.
     */
    public IdCardSerialEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setInputType(InputType.TYPE_NULL);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Set before super so the superclass wraps the connection with this rule.
        setConstraints(buildRules());
        return super.onCreateInputConnection(outAttrs);
    }

    private ConstraintRule[] buildRules() {
        return new ConstraintRule[]{
                new ConstraintRule() {
                    @Override
                    public String getErrorMessage(Editable e, int cursor, String o) {
                        // Example: with length 18 and 17 chars present, pasting "12" gives 19 and
                        // is rejected, while "1" gives 18 and is accepted.
                        return (getConstraintLength() > 0 && (e.length() + o.length())
                                > getConstraintLength()) ? ResourceHelper.getFormattedString(
                                ResourceHelper.getStringId("m4399_ope_bind_id_card_max"),
                                getConstraintLength() + "") : "";
                    }
                }
        };
    }
}
