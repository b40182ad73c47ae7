/*
 * Checks that SDK init starts the AdSdk module with the expected media id and the application as
 * its app context. The positions are served by a local backend stub.
 */
package app.init.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import app.ad.listener.AdStateListener;
import app.core.SdkCore;
import app.net.HttpClient;
import backend.AdBackendStub;
import lib.ad.sdk.ads.AdSdk;
import sdk.entry.SdkInitializer;

@RunWith(RobolectricTestRunner.class)
public class M4399SdkInitializerTest {
    @Test
    public void theSdkStartInitialisesTheInHouseModuleWhenTheConfigListsPlatform4() throws Exception {
        AdBackendStub backend = new AdBackendStub(new File("example/positions.json"));
        // The backend address reaches HttpClient through a system property set before init.
        System.setProperty(HttpClient.BACKEND_PROPERTY, backend.start());
        try {
            SdkInitializer.init(RuntimeEnvironment.getApplication(), "demo-app", true, new AdStateListener() {
                @Override
                public void onOpen() {
                }

                @Override
                public void onFail(String errMessage) {
                }
            });
            // Earlier tests may have started the module already: wait for this app's start.
            for (int i = 0; i < 500 && SdkCore.getAppContext() != RuntimeEnvironment.getApplication(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertTrue(AdSdk.getInstance().isInitialized());
            assertEquals("m4399-media", AdSdk.getInstance().getMedia().getId());
            assertEquals(RuntimeEnvironment.getApplication(), SdkCore.getAppContext());
        } finally {
            // The finally block clears the property and stops the stub even when an assertion
            // fails.
            System.clearProperty(HttpClient.BACKEND_PROPERTY);
            backend.stop();
        }
    }
}
