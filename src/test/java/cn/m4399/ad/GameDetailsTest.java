/*
 * Checks the game details page of a video ad whose action describes an app. It covers opening the
 * page from the video's app bar, and rendering the name, size, download count, tags and screenshot
 * strip, with a full-screen gallery closed by back. The @Before step hands the material to the
 * AdSdk singleton, so activities built without intent extras still find it.
 */
package cn.m4399.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.m4399.ad.ad4399.video.GameDetailsActivity;
import cn.m4399.ad.ad4399.video.VideoAdFragment;
import cn.m4399.ad.ad4399.video.VideoMaterial;
import cn.m4399.ad.advert.video.RewardedVideoAd;
import cn.m4399.ad.advert.video.VideoActivityLand;
import lib.ad.sdk.ResourceIds;
import lib.ad.sdk.ads.AdSdk;

@RunWith(RobolectricTestRunner.class)
public class GameDetailsTest extends ModuleTestBase {
    @Before
    public void prepareAppAd() throws Exception {
        // size 5242880 is 5 × 1024 × 1024 bytes and is expected as "5.0 MB". downloadTimes 25000
        // is expected as "2.5×10k". There are two tags and six screenshots.
        String action = "{\"type\":6,\"pkg\":\"com.demo.game\",\"appName\":\"Demo Game\","
                + "\"downloadUrl\":\"{server}/g.apk\",\"size\":5242880,\"downloadTimes\":25000,"
                + "\"detail\":\"A <b>fine</b> game\",\"tags\":[\"rpg\",\"online\"],"
                + "\"imgs\":[\"{server}/1.png\",\"{server}/2.png\",\"{server}/3.png\",\"{server}/4.png\","
                + "\"{server}/5.png\",\"{server}/6.png\"]}";
        VideoMaterial material = new VideoMaterial(new JSONObject(material(1, action)));
        // The material is passed in directly (false), unlike the instant case where the page loads
        // its own ad.
        AdSdk.getInstance().prepare(material, new RewardedVideoAd.Builder(), false, VideoAdFragment.class);
    }

    private String text(GameDetailsActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void tappingTheAppBarOfTheVideoOpensTheDetailsPage() {
        VideoActivityLand video = Robolectric.buildActivity(VideoActivityLand.class).setup().get();
        // Idling lets the page's posted setup run before the tap.
        idle(100);
        video.findViewById(ResourceIds.m4399ad_id_ad_action_container_shared).performClick();
        assertEquals(GameDetailsActivity.class.getName(),
                shadowOf(video).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void detailsPageShowsTheAppAndItsScreenshotGallery() {
        GameDetailsActivity page = Robolectric.buildActivity(GameDetailsActivity.class).setup().get();
        idle(300);
        assertEquals("Demo Game", text(page, ResourceIds.m4399ad_id_tv_target_name));
        assertEquals("5.0 MB", text(page, ResourceIds.m4399ad_id_tv_target_apk_size));
        assertEquals("2.5×10k downloads", text(page, ResourceIds.m4399ad_id_tv_target_download_amount));
        // One label view per tag, so two.
        assertEquals(2, ((ViewGroup) page.findViewById(ResourceIds.m4399ad_id_ll_target_labels_container)).getChildCount());
        ViewGroup thumbnails = (ViewGroup) page.findViewById(ResourceIds.m4399ad_id_ll_target_screenshot_container);
        // Six screenshots give five thumbnails, while the gallery indicator below still counts all
        // six.
        assertEquals(5, thumbnails.getChildCount());

        thumbnails.getChildAt(1).performClick();
        View gallery = page.findViewById(ResourceIds.m4399ad_id_fl_target_screenshot_container);
        assertEquals(View.VISIBLE, gallery.getVisibility());
        // Tapping child index 1 opens the gallery at the second image; the indicator is 1-based
        // over all six.
        assertEquals("2/6", text(page, ResourceIds.m4399ad_id_target_screenshot_indicator));

        // The first back only hides the gallery and keeps the page open; the second finishes the
        // page.
        page.onBackPressed();
        assertEquals(View.GONE, gallery.getVisibility());
        page.onBackPressed();
        // Idling lets the finish, posted by the second back, take effect.
        idle(300);
        assertTrue(page.isFinishing());
    }
}
