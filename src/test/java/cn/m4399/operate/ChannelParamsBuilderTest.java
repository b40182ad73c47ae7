/*
 * Checks the channel parameter map built from the package name, the phone's device id and the
 * host's extra values.
 */
package cn.m4399.operate;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChannelParamsBuilderTest {

    @Test
    public void buildsChannelParamsFromPackageDeviceAndChannel() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // READ_PHONE_STATE is granted so that the shadowed TelephonyManager's id can be read.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("35-12AB");

        // Traced: "35-12AB" gives "3501200" (seven characters), and padding to eight gives
        // "35012000".
        Map<String, String> params = ChannelParamsBuilder.buildChannelParams(app,
                Collections.singletonMap("appchannel", "c1"));
        assertEquals(app.getPackageName(), params.get("AA1"));
        // Non-digits become '0' and the id is padded, then cut to its first 8 characters.
        assertEquals("35012000", params.get("AA2"));
        // AA6 copies the extra map's "appchannel" value.
        assertEquals("c1", params.get("AA6"));
        // With no extra map at all, AA6 is an empty string rather than missing.
        assertEquals("", ChannelParamsBuilder.buildChannelParams(app, null).get("AA6"));
    }
}
