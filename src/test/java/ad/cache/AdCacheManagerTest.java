/*
 * Walks one placement through the shared AdCacheManager instance. It opens the placement with two
 * ads, caches them, reads them back, lets them age on the main looper's clock, then refreshes.
 */
package ad.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import ad.callback.MessageListener;
import com.network.sdk.data.model.AdInfo;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdCacheManagerTest {

    @Test
    public void cachesAdsPerPlacementUntilTheyExpire() throws Exception {
        AdCacheManager manager = AdCacheManager.getInstance();
        List<AdInfo> ads = Arrays.asList(new AdInfo("1", "u1", "p1", "c1", 5),
                new AdInfo("1", "u2", "p1", "c2", 8));
        // A concurrent set and a latch are used because load results may arrive off the test
        // thread. Two distinct results are expected, one per ad.
        final Set<String> told = ConcurrentHashMap.newKeySet();
        final CountDownLatch loads = new CountDownLatch(2);
        manager.openUnit(RuntimeEnvironment.getApplication(), "p1", ads, 1, new MessageListener() {
            @Override
            public void onMessage(String result) {
                told.add(result);
                loads.countDown();
            }

            @Override
            public void onError(String error, String message) {
            }
        });

        // Before cacheAds is called, the placement is not reported as available.
        assertFalse(manager.isAdAvailable(1, "p1", false));
        assertTrue(manager.cacheAds(1, "p1", false, 0, false, 0, ads));
        assertTrue(loads.await(5, TimeUnit.SECONDS));
        assertEquals(2, told.size());
        assertEquals(2, manager.getCachedAds("p1").size());
        assertEquals(ads, manager.getAdInfos("p1"));
        // The expected 5 is the last constructor value of the first ad, not the 8 of the second.
        assertEquals(5, manager.findPrice(null, "p1"));
        assertNotNull(manager.getAd("p1", "1"));
        assertNull(manager.getAd("other", "1"));
        // more matching ads asked for than were loaded
        assertFalse(manager.cacheAds(1, "p1", false, 3, true, 1, ads));

        // After 31 minutes of looper time, the check with the last flag false fails, while the
        // same check with it true still passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(31));
        assertFalse(manager.isAdAvailable(1, "p1", false));
        assertTrue(manager.isAdAvailable(1, "p1", true));

        // After refresh(false), the plain check still reports nothing available.
        manager.refresh(false);
        assertFalse(manager.isAdAvailable(1, "p1", false));
    }
}
