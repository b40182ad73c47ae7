package cn.m4399.operate.aga.anti.view;

import android.text.Editable;

/**
 * A rule of a {@link ConstraintEditText}: it checks the text about to go in at the cursor against
 * what the field holds.
 */
public abstract class ConstraintRule {
    /**
     * @return whether this rule checks the input; by default every input.
     */
    public boolean isApplicable(Editable origin, int cursor, String input) {
        // cursor is where input would go in origin.
        return true;
    }

    /**
     * @return the message that rejects the input, or "" to accept it.
     */
    public abstract String getErrorMessage(Editable origin, int cursor, String input);
}
