/*
 * Checks the length limits of the two ID-card input fields by committing text through the input
 * connection each field creates. Each limit set with setConstraintLength rejects a commit that
 * would pass it, keeps the earlier text and shows the rule as a toast. SdkCore is initialised
 * before each test, ahead of building any field.
 */
package cn.m4399.operate.aga.anti.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.m4399.operate.SdkCore;

@RunWith(RobolectricTestRunner.class)
public class IdCardRulesTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        SdkCore.init(new SdkCore.Options(app));
    }

    /**
     * Returns the connection that typed text passes through, where the limit set just before is
     * applied.
     */
    private static InputConnection typeInto(ConstraintEditText field, int limit) {
        field.setConstraintLength(limit);
        return field.onCreateInputConnection(new EditorInfo());
    }

    @Test
    public void nameCountsChineseTwiceAndRejectsPastTheLimitWithTheRuleMessage() {
        IdCardNameEditText name = new IdCardNameEditText(app, null);
        InputConnection input = typeInto(name, 2);

        // As the toast says, a limit of 2 allows 2 Chinese characters or 4 letters, so a Chinese
        // character counts as 2 units of a 4-unit budget. Two characters use all 4 units, and one
        // more letter would make 5, so it is refused.
        assertTrue(input.commitText("\u5f20\u4e09", 1));
        assertFalse(input.commitText("a", 1));
        assertEquals("\u5f20\u4e09", name.getText().toString());
        assertEquals("The name has at most 2 Chinese characters or 4 letters", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serialAcceptsUpToTheLimitAndNoMore() {
        IdCardSerialEditText serial = new IdCardSerialEditText(app, null);
        InputConnection input = typeInto(serial, 18);

        // 17 digits and then X make 18 characters, exactly the limit; a 19th is refused and the
        // text keeps its 18.
        assertTrue(input.commitText("11010119900307001", 1));
        assertTrue(input.commitText("X", 1));
        assertFalse(input.commitText("1", 1));
        assertEquals("11010119900307001X", serial.getText().toString());
        assertEquals("The ID number has at most 18 characters", ShadowToast.getTextOfLatestToast());
    }
}
