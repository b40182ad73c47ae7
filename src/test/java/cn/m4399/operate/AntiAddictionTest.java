/*
 * Tests the anti-addiction flow that follows login, against AgaEndpoints on the shared test
 * server, whose maps set each uid's answers. One test runs a play-time limit that counts only
 * while the game activity is in the foreground, first into a one-minute banner and then into an
 * offline notice whose exit button logs out and finishes. Another gives a guest the real-name
 * dialog first and the notice only after it closes. The last shows that a refreshed session does
 * not carry into the next login. logIn saves a stored user to AccountCache before calling
 * SdkContext.login, and waits for a successful result.
 */
package cn.m4399.operate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import cn.m4399.operate.account.notice.NoticeDialog;
import cn.m4399.operate.aga.anti.IdCardAuthDialog;
import cn.m4399.operate.aga.anti.InfoDialog;
import cn.m4399.operate.component.BannerNotification;
import operate.server.AgaEndpoints;

public class AntiAddictionTest extends OperateTestBase {
    private AgaEndpoints aga;

    @Before
    public void setUpServer() {
        // Fresh endpoints per test, bound to the base class's server, so limits, guests and labels
        // do not leak between tests.
        aga = new AgaEndpoints(server);
    }

    private void logIn(String state, String uid) throws Exception {
        UserModel stored = new UserModel();
        stored.fromJson(user(state, uid, "alice"));
        // The user is saved before login, so the login below starts from this cached user with the
        // given state and uid.
        AccountCache.save(stored);
        AtomicReference<Result<UserModel>> result = new AtomicReference<>();
        SdkContext.getInstance().login(activity, result::set);
        assertTrue(await(result).isSuccess());
    }

    private static <T extends Dialog> T awaitDialog(Class<T> type) throws InterruptedException {
        // Polls up to 500 rounds until the latest dialog is of the wanted type.
        for (int i = 0; i < 500 && !type.isInstance(ShadowDialog.getLatestDialog()); i++) {
            idle();
        }
        return type.cast(ShadowDialog.getLatestDialog());
    }

    private static void playFor(int seconds) throws InterruptedException {
        // Integer division gives whole 5-second ticks: 15 s is 3 ticks, 65 s is 13, 100 s is 20.
        // Each tick advances the looper clock, then runs what that posted.
        for (int i = 0; i < seconds / 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            idle();
        }
    }

    @Test
    public void playTimeRunsOutIntoTheOfflineNoticeWhoseButtonExitsTheGame() throws Exception {
        // A banner an earlier test of this process left showing is forgotten.
        Field showing = BannerNotification.class.getDeclaredField("showing");
        showing.setAccessible(true);
        // A static field, reset by reflection, because it outlives a test within the same process.
        showing.setBoolean(null, false);
        // A limit of 72 s for uid 1001 and a 10-second heartbeat interval. The first answer
        // reports 71 s left.
        aga.limits.put("1001", 72);
        aga.interval = 10;
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
        new GameRecorder().start(game.get());
        logIn("st-1", "1001");
        // The first answer (71 s left) starts the countdown, then asks for the notice.
        for (int i = 0; i < 500 && !server.calls.contains("/openapiv2/complaint-notice.html"); i++) {
            idle();
        }

        // With the game on screen its time counts, 5 s a tick: the countdown of the 71 s left
        // shows its one-minute bubble, then the offline notice.
        WindowManager windows = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        // 15 foreground seconds take 71 s down to 56 s, under a minute, so the bubble should show.
        playFor(15);
        List<View> shown = ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews();
        // The newest window view is taken as the banner.
        TextView bubble = shown.get(shown.size() - 1).findViewById(ResourceHelper.getViewId("m4399_ope_id_banner_content"));
        assertEquals("1 minute left", bubble.getText().toString());
        // Time in the background does not count.
        game.pause().stop();
        // 100 s with the game stopped must not use up the remaining 56 s.
        playFor(100);
        assertFalse(ShadowDialog.getLatestDialog() instanceof InfoDialog);
        game.start().resume();
        // 65 more foreground seconds make 80 in all, past the 71 s left, so the offline notice
        // follows.
        playFor(65);
        InfoDialog offline = awaitDialog(InfoDialog.class);
        assertTrue(offline.isShowing());
        // At least three heartbeats over the counted play time.
        assertTrue(server.calls.stream().filter("/online/heartbeat"::equals).count() >= 3);

        TextView exit = offline.findViewById(ResourceHelper.getViewId("m4399_id_tv_negative"));
        assertEquals("Exit game", exit.getText().toString());
        int before = heard.size();
        exit.performClick();
        // The exit button is expected to log out first; the listener records that as "logout
        // true".
        assertEquals("logout true", awaitHeard(before + 1));
        assertFalse(offline.isShowing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void guestGetsTheRealNamePageAndTheNoticeOnceItCloses() throws Exception {
        // uid 1002 is a guest. The labels set the real-name dialog's texts and a close button
        // whose action is exit_popup.
        aga.guests.add("1002");
        aga.labels.put("sdk_smrz_window_v2", new JSONObject().put("title", "Real name")
                .put("name_label", "Name").put("idcard_label", "ID number")
                .put("buttons", new JSONObject().put("text", "Submit"))
                .put("close_button", new JSONObject().put("icon", "x").put("action", "exit_popup")));
        aga.notices.put("game-1", new JSONObject().put("id", 9).put("title", "Notice").put("content", "Hello"));
        logIn("st-2", "1002");

        IdCardAuthDialog page = awaitDialog(IdCardAuthDialog.class);
        assertEquals("Real name", ((TextView) page.findViewById(ResourceHelper.getViewId("m4399_ope_id_tv_title"))).getText().toString());
        // The notice is not requested while the real-name dialog is up.
        assertFalse(server.calls.contains("/openapiv2/complaint-notice.html"));

        page.findViewById(ResourceHelper.getViewId("m4399_ope_id_iv_close")).performClick();
        assertFalse(page.isShowing());
        // Closing the real-name dialog is what lets the notice appear.
        NoticeDialog notice = awaitDialog(NoticeDialog.class);
        assertEquals("Hello", ((TextView) notice.findViewById(ResourceHelper.getViewId("m4399_ope_id_tv_message"))).getText().toString());
    }

    @Test
    public void aRefreshThatKeepsTheSessionDoesNotKeepItForTheNextLogin() throws Exception {
        logIn("st-3", "1003");
        AtomicReference<Result<UserModel>> refreshed = new AtomicReference<>();
        // Refreshes the logged-in user while keeping the session.
        SdkContext.getInstance().fetchUser(true, true, refreshed::set);
        assertTrue(await(refreshed).isSuccess());

        aga.guests.add("1004");
        aga.labels.put("sdk_smrz_window_v2", new JSONObject().put("title", "Real name"));
        logIn("st-4", "1004");
        // The next login, as guest 1004, still gets the real-name dialog, so the refreshed session
        // was not reused for it.
        assertTrue(awaitDialog(IdCardAuthDialog.class).isShowing());
    }
}
