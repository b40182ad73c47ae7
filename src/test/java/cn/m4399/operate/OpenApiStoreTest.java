/*
 * Checks that a game's open API address is kept encrypted in private preferences under a key per
 * game, read back decrypted, empty for unknown games and removed by clearAll.
 */
package cn.m4399.operate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OpenApiStoreTest {

    @Test
    public void keepsEachGamesOpenApiEncryptedUntilCleared() {
        Context context = RuntimeEnvironment.getApplication();
        new SdkCore.Options(context);
        OpenApiStore.saveOpenApi(context, "game-a", "https://api.example/a");

        // Reads the raw stored value under "openApi" plus the game key, to show that what is on
        // disk is not the plain address.
        String stored = context.getSharedPreferences("openapi_file_pri", Context.MODE_PRIVATE)
                .getString("openApigame-a", "");
        assertNotEquals("", stored);
        assertNotEquals("https://api.example/a", stored);
        assertEquals("https://api.example/a", OpenApiStore.getOpenApi(context, "game-a"));
        // A game with nothing saved reads as an empty string, not null.
        assertEquals("", OpenApiStore.getOpenApi(context, "game-b"));

        OpenApiStore.clearAll(context);
        assertEquals("", OpenApiStore.getOpenApi(context, "game-a"));
    }
}
