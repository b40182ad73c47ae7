/*
 * Covers account login through AccountFacade and logout through SdkManager against the login
 * endpoints of OperateTestBase. A stored state the server knows logs in directly and shows a
 * greeting banner, while an unknown state goes through the web login page. A single-login game
 * waits for that page at init, and stored accounts either succeed or fail with 607 once the server
 * no longer has them. Logout reports the state to the server and to the host listener.
 */
package cn.m4399.operate.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.time.Duration;

import java.util.concurrent.atomic.AtomicReference;

import cn.m4399.operate.OpeConfig;
import cn.m4399.operate.OperateInitializer;
import cn.m4399.operate.OperateTestBase;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.Result;
import cn.m4399.operate.SdkContext;
import cn.m4399.operate.SdkManager;
import cn.m4399.operate.UserModel;
import cn.m4399.operate.component.BannerNotification;
import cn.m4399.operate.component.OperateActivity;

public class AccountLoginTest extends OperateTestBase {

    /**
     * Builds a UserModel from the JSON that user(...) returns, as a stored session would hold it.
     */
    private static UserModel model(JSONObject json) {
        UserModel user = new UserModel();
        user.fromJson(json);
        return user;
    }

    /**
     * @return the banner window showing the text, null when none shows.
     */
    private View banner(String text) {
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        // Scans the views of Robolectric's window manager for a TextView whose text equals the
        // argument exactly; the first match is returned.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
            if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
                return view;
            }
        }
        return null;
    }

    @Test
    public void defaultLoginOfAKnownStateLogsInAndRecordsTheAccount() throws Exception {
        // Banners show one at a time in the process: one an earlier test left showing is forgotten.
        Field showing = BannerNotification.class.getDeclaredField("showing");
        showing.setAccessible(true);
        showing.setBoolean(null, false);
        // The stored session's state, which the server knows.
        SdkContext.getInstance().updateUser(model(user("st-1", "1001", "alice")));
        AtomicReference<Result<UserModel>> result = new AtomicReference<>();
        AccountFacade.login(activity, 10, into(result));

        assertEquals(16, await(result).getCode());
        assertTrue(result.get().isSuccess());
        assertEquals("1001", SdkContext.getInstance().getUser().uid);
        // Only alice is in the account history, so the list is just her name.
        assertEquals("alice", AccountHistory.getAccounts());
        // The greeting banner shows a second after the login, for some seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // At 1100 ms the one-second delay has passed and the banner is up; 5000 ms later it is
        // gone.
        assertNotNull(banner("Welcome back, alice"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertNull(banner("Welcome back, alice"));
    }

    @Test
    public void unknownStateLogsInOnTheWebPageThroughItsCallbackUrl() throws Exception {
        user("st-2", "1002", "bob");
        AtomicReference<Result<UserModel>> result = new AtomicReference<>();
        AccountFacade.login(activity, 10, into(result));
        OperateActivity web = awaitWebLoginPage();
        WebView webView = (WebView) web.findViewById(ResourceHelper.getViewId("m4399_native_webview"));
        // Without an updateUser call here, the login opens the web page, which loads the server's
        // /login address.
        assertEquals(server.getAddress() + "/login", shadowOf(webView).getLastLoadedUrl());

        // Signing in with st-2 on the page ends the login with uid 1002 and finishes the page.
        signInOnPage(web, "st-2");
        assertEquals(16, await(result).getCode());
        assertEquals("1002", result.get().getData().uid);
        assertTrue(web.isFinishing());
    }

    @Test
    public void singleLoginAtInitWaitsForTheWebLoginAndTellsTheHostItsUser() throws Exception {
        // With single_login set, init is expected to finish only after the web login page has been
        // signed in.
        start.games.put("game-2", new JSONObject().put("game_client_id", "client-1").put("single_login", 1));
        user("st-6", "1006", "gus");
        OperateInitializer.init(activity, new OpeConfig().setGameKey("game-2"),
                SdkManager.getInstance().getLoginListener());
        signInOnPage(awaitWebLoginPage(), "st-6");
        // The host listener's events land in heard; the looper is idled up to 500 times until
        // "finished true" appears.
        for (int i = 0; i < 500 && !heard.contains("finished true"); i++) {
            idle();
        }
        assertTrue(heard.contains("finished true"));
    }

    @Test
    public void storedAccountLogsInAndAnExpiredOneFails() throws Exception {
        AtomicReference<Result<UserModel>> result = new AtomicReference<>();
        AccountFacade.loginWithAccount(activity, model(user("st-3", "1003", "carol")), 1, into(result));
        assertEquals("1003", await(result).getData().uid);
        AccountHistory.addAccount("dave");
        // addAccount puts the newer account first in the comma-joined history.
        assertEquals("dave,carol", AccountHistory.getAccounts());

        JSONObject expired = user("st-4", "1004", "erin");
        // Removing st-4 from the server's users makes this stored account expired, so its login
        // fails with 607.
        start.users.remove("st-4");
        result.set(null);
        AccountFacade.loginWithAccount(activity, model(expired), 1, into(result));
        assertFalse(await(result).isSuccess());
        assertEquals(607, result.get().getCode());
    }

    @Test
    public void logoutTellsTheServerClearsTheSessionAndTheHost() throws Exception {
        SdkContext.getInstance().updateUser(model(user("st-5", "1005", "frank")));
        SdkManager.getInstance().logout();
        // The looper is idled up to 500 times until the server has recorded a logged-out state.
        for (int i = 0; i < 500 && login.loggedOut.isEmpty(); i++) {
            idle();
        }
        assertEquals("[st-5]", login.loggedOut.toString());
        assertFalse(SdkContext.getInstance().getUser().isLoggedIn());
        assertEquals("logout true", heard.get(heard.size() - 1));
    }
}
