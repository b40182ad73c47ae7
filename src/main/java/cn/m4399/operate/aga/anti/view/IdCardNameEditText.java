/*
 * A real-name field that installs one rule each time an input connection is created. The rule
 * rejects inserted text when the weighted length of the existing text plus the input exceeds twice
 * the constraint length. Characters from U+0391 to U+FFE5 weigh 2 and all others weigh 1.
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
 * 过滤限制真实姓名输入，覆盖默认的输入框类 {@link ConstraintEditText}
 */
public class IdCardNameEditText extends ConstraintEditText {
    public IdCardNameEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only this constructor sets the input type. The two-argument constructor reaches
     * ConstraintEditText's three-argument constructor directly and keeps the type from attributes.
     */
    public IdCardNameEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setInputType(InputType.TYPE_CLASS_TEXT);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Rules are set before super runs so the superclass sees a non-empty array and wraps the
        // connection.
        setConstraints(buildRules());
        return super.onCreateInputConnection(outAttrs);
    }

    private ConstraintRule[] buildRules() {
        return new ConstraintRule[]{
                new ConstraintRule() {
                    @Override
                    public String getErrorMessage(Editable e, int cursor, String o) {
                        // A constraint length of zero or less disables the rule. Example: with
                        // length 5 the limit is 10; four weighted-2 characters (8) plus "ab" (2)
                        // give 10 and are accepted, and "abc" gives 11 and is rejected. The
                        // rejection message is formatted with 5 and 10. The whole existing text
                        // counts, whatever the cursor or selection.
                        return (getConstraintLength() > 0 && (countWeightedLength(e.toString())
                                + countWeightedLength(o)) > getConstraintLength() * 2) ?
                                ResourceHelper.getFormattedString(
                                        ResourceHelper.getStringId("m4399_ope_bind_id_real_name_max"),
                                        getConstraintLength() + "",
                                        getConstraintLength() * 2 + "") : "";
                    }
                },
        };
    }

    /**
     * 计算字符带权重的长度
     *
     * @param value 字符
     * @return 字符带权重的长度
     */
    private static int countWeightedLength(String value) {
        // Each UTF-16 char is tested on its own. Surrogate halves fall inside the range, so one
        // supplementary character weighs 4.
        int len = 0;
        for (int i = 0; i < value.length(); ++i) {
            if (value.substring(i, i + 1).matches("[\u0391-\uffe5]")) { // 中文加权重
                len += 2;       // 中文 2 权重
            } else {
                len += 1;       // 英文 1 权重
            }
        }
        return len;
    }

}
