package cn.m4399.operate.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.SdkCore;

@RunWith(RobolectricTestRunner.class)
public class MessageDialogTest {
    private static String text(MessageDialog dialog, String id) {
        return ((TextView) dialog.findViewById(ResourceHelper.getViewId(id))).getText().toString();
    }

    @Test
    public void showsTitleMessageAndButtonsAndRunsTheButtonListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new SdkCore.Options(activity.getApplicationContext());
        final List<Integer> clicks = new ArrayList<>();
        BaseDialog.DialogBuilder builder = new BaseDialog.DialogBuilder()
                .setTitle("Title")
                .setNegativeButton("No", null)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        clicks.add(which);
                        dialog.dismiss();
                    }
                });
        MessageDialog dialog = new MessageDialog(activity, builder, "Message");
        dialog.show();

        assertEquals("Title", text(dialog, "m4399_id_tv_title"));
        assertEquals("Message", text(dialog, "m4399_component_tv_message"));
        assertEquals("No", text(dialog, "m4399_id_tv_negative"));
        dialog.findViewById(ResourceHelper.getViewId("m4399_id_tv_positive")).performClick();

        assertEquals(1, clicks.size());
        assertEquals(DialogInterface.BUTTON_POSITIVE, (int) clicks.get(0));
        assertFalse(dialog.isShowing());
    }
}
