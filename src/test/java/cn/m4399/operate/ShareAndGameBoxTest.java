/*
 * Checks the share dialog and the game-centre launcher on top of UserCentreTestBase's started
 * game. share(path) opens the dialog and returns its channel grid, whose entries grow with the
 * packages installed in Robolectric's package manager. GameBoxLauncher shows a message dialog when
 * no app resolves its intent, and starts the router page once one does.
 */
package cn.m4399.operate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;

public class ShareAndGameBoxTest extends UserCentreTestBase {
    private ShadowPackageManager packages() {
        return shadowOf(activity.getPackageManager());
    }

    private GridView share(String path) {
        SdkManager.getInstance().share(activity, path);
        // Idling the main looper lets the dialog show before it is fetched as the latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        return (GridView) ShadowDialog.getLatestDialog().findViewById(ResourceHelper.getViewId("m4399_ope_share_gv_channel"));
    }

    @Test
    public void theShareDialogListsTheInstalledAppsAndSendsThePictureToOne() throws Exception {
        // The media store of the tests can't take bytes, so the picture is only named.
        File picture = new File(activity.getCacheDir(), "shot.png");
        assertEquals(1, share(picture.getPath()).getAdapter().getCount());

        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        // Installing this package adds a second channel, labelled QQ at position 1.
        packages().installPackage(qq);
        GridView channels = share(picture.getPath());
        assertEquals(2, channels.getAdapter().getCount());
        View item = channels.getAdapter().getView(1, null, channels);
        assertEquals("QQ", ((TextView) item.findViewById(ResourceHelper.getViewId("m4399_ope_share_item_tv"))).getText().toString());
        // Clicking it sends an ACTION_SEND to the app's JumpActivity with the picture as
        // EXTRA_STREAM.
        channels.performItemClick(item, 1, 1);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity"), sent.getComponent());
        assertNotNull(sent.getParcelableExtra(Intent.EXTRA_STREAM));

        // With no path the channel mask is shown, and tapping the picture view starts an activity
        // for result with request code 8888.
        View mask = share(null).getRootView().findViewById(ResourceHelper.getViewId("m4399_ope_share_view_channel_mask"));
        assertEquals(View.VISIBLE, mask.getVisibility());
        mask.getRootView().findViewById(ResourceHelper.getViewId("m4399_ope_share_iv_pic")).performClick();
        assertEquals(8888, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void theGameCentreOpensItsPageOrWhenMissingOffersItsDownload() {
        // Nothing resolves the gift action here, so a dialog shows the gift-bag message formatted
        // with the game name Demo from the start config.
        new GameBoxLauncher().setupGift("com.m4399.gamecenter.action.GIFT").launch(activity);
        shadowOf(Looper.getMainLooper()).idle();
        TextView message = ShadowDialog.getLatestDialog().findViewById(ResourceHelper.getViewId("m4399_component_tv_message"));
        String expected = Html.fromHtml(ResourceHelper.getFormattedString(
                ResourceHelper.getStringId("m4399_ope_game_box_gift_bag_msg"), "《Demo》")).toString();
        assertEquals(expected, message.getText().toString());

        ResolveInfo router = new ResolveInfo();
        router.activityInfo = new ActivityInfo();
        router.activityInfo.packageName = "com.m4399.gamecenter";
        router.activityInfo.name = "Router";
        // Registering a resolver for the router action lets the website launch start that
        // activity.
        packages().addResolveInfoForIntent(new Intent("com.m4399.gamecenter.action.ROUTER"), router);
        new GameBoxLauncher().setupWebsite().launch(activity);
        shadowOf(Looper.getMainLooper()).idle();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals("gamedetail/activity", page.getStringExtra("routerUrl"));
        // 12 is the game_box_id given in the base class's popup config.
        assertEquals(12, page.getIntExtra("game_id", 0));
    }
}
