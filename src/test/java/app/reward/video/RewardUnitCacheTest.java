/*
 * Drives a RewardVideoController through one unit load that carries a single ad and one preload
 * with no ads. It then checks that the cache hands the loaded unit out exactly once, keeps nothing
 * for the empty unit, and logs each outcome under the controller's tag.
 */
package app.reward.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import app.common.entity.AdUnitInfo;
import app.reward.cache.RewardUnitCacheManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class RewardUnitCacheTest {

    @Test
    public void loadedUnitStaysCachedUntilOneTakeAndEmptyUnitFails() {
        RewardVideoController controller = new RewardVideoController();
        controller.isCacheEnabled = true;
        // Results are posted through this main-looper handler, so they land only when the looper
        // is idled after both runnables.
        controller.handler = new Handler(Looper.getMainLooper());
        AdUnitInfo unit = new AdUnitInfo("u1", "key1");
        // The runnables are invoked directly with run(), so the work happens on the test thread,
        // not on a pool.
        new UnitLoadRunnable(new LoadTask(controller, unit), unit, Arrays.asList("ad"), "p", "video", "user").run();
        new UnitPreloadRunnable(new LoadTask(controller, new AdUnitInfo("u2", "key2")), "p", "video", "user",
                Collections.emptyList()).run();
        shadowOf(Looper.getMainLooper()).idle();

        RewardUnitCacheManager cache = RewardUnitCacheManager.getInstance();
        assertEquals(Arrays.asList("ad"), cache.take("p", "u1").ads);
        // A second take of the same placement and unit yields null, so take removes the entry it
        // returns.
        assertNull(cache.take("p", "u1"));
        // The empty preload is looked up by its key, which is also the id its failure log names;
        // no entry may exist for it.
        assertNull(cache.take("p", "key2"));
        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("RewardVideoController")) {
            logged.add(item.msg);
        }
        assertEquals(Arrays.asList("load loaded: p u1", "preload failed: p no ads for unit key2"), logged);
    }
}
