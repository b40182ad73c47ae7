package cn.m4399.operate;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.atomic.AtomicReference;

import cn.m4399.operate.component.BannerNotification;
import cn.m4399.operate.component.OperateActivity;
import operate.server.LoginEndpoints;
import operate.server.OperateServer;
import operate.server.StartEndpoints;

/**
 * Sets the operate SDK up as its start does (the host's config and listener, the game config from
 * the stand-in server: game "game-1", client id "client-1"), and records what the host's listener
 * hears.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class OperateTestBase {
    protected OperateServer server;
    protected StartEndpoints start;
    protected LoginEndpoints login;
    protected Activity activity;
    /**
     * What the host's LoginListener heard, one line a call.
     */
    protected final List<String> heard = new ArrayList<>();

    /**
     * Runs the main looper until the reference is set (the requests answer on other threads).
     */
    public static <T> T await(AtomicReference<T> ref) throws InterruptedException {
        // This waits 10 s of wall clock at most, and returns null if the reference is still unset.
        for (long end = System.currentTimeMillis() + 10000; ref.get() == null && System.currentTimeMillis() < end; ) {
            idle();
        }
        return ref.get();
    }

    public static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        // The sleep gives request threads time to post their answers.
        Thread.sleep(10);
    }

    /**
     * Runs the main looper until the listener has heard the given count of calls.
     */
    protected String awaitHeard(int count) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; heard.size() < count && System.currentTimeMillis() < end; ) {
            idle();
        }
        // count is 1-based: this is the count-th line, or null if it was not heard in time.
        return heard.size() < count ? null : heard.get(count - 1);
    }

    /**
     * A callback that keeps its result in the reference.
     */
    public static <T> Callback<T> into(final AtomicReference<Result<T>> ref) {
        return new Callback<T>() {
            @Override
            public void onResult(Result<T> result) {
                ref.set(result);
            }
        };
    }

    /**
     * Runs the main looper until the login's web page is started, and opens it.
     */
    protected OperateActivity awaitWebLoginPage() throws InterruptedException {
        Intent page = null;
        // Up to 500 rounds of idling, each with a 10 ms sleep.
        for (int i = 0; i < 500 && page == null; i++) {
            idle();
            page = shadowOf(activity).getNextStartedActivity();
        }
        // The intent the login started is what builds the page activity.
        return Robolectric.buildActivity(OperateActivity.class, page).setup().get();
    }

    /**
     * The user signs in on the web login page, which goes to the callback URL with the state.
     */
    protected static void signInOnPage(OperateActivity web, String state) {
        WebView webView = (WebView) web.findViewById(ResourceHelper.getViewId("m4399_native_webview"));
        // Calling the client directly acts as the page's redirect to the callback URL with the
        // state.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                "https://m.service.example/openapi/oauth-callback.html?state=" + state);
    }

    /**
     * @return a user the oauth endpoints answer for its state.
     */
    protected JSONObject user(String state, String uid, String name) throws Exception {
        JSONObject user = new JSONObject().put("state", state).put("uid", uid).put("username", name)
                .put("nick", name).put("hello", "Welcome back, " + name).put("activated", true);
        // Kept under its state, so the oauth endpoints answer with this user.
        start.users.put(state, user);
        return user;
    }

    /**
     * Drops the anti-addiction watcher that an earlier test's login made: a new process has none.
     */
    private static void dropWatcher() throws Exception {
        Field field = SdkContext.class.getDeclaredField("antiAddiction");
        Field accounts = SdkContext.class.getDeclaredField("accountManager");
        field.setAccessible(true);
        accounts.setAccessible(true);
        Object watcher = field.get(SdkContext.getInstance());
        if (watcher != null) {
            ((Observable) accounts.get(SdkContext.getInstance())).deleteObserver((Observer) watcher);
            field.set(SdkContext.getInstance(), null);
        }
    }

    @Before
    public void startSdk() throws Exception {
        // Dropped before this test's login, so that login makes its own watcher.
        dropWatcher();
        // SdkCore keeps the first init of the process, so it gets the SDK name the start gives it.
        SdkCore.init(new SdkCore.Options(RuntimeEnvironment.getApplication()).setSdkName("operate"));
        server = new OperateServer();
        start = new StartEndpoints(server);
        login = new LoginEndpoints(server, start);
        // "game-1" maps to "client-1", whose app ids and keys login.clients holds.
        start.games.put("game-1", new JSONObject().put("game_client_id", "client-1"));
        login.clients.put("client-1", new JSONObject().put("app_id", "ct-app").put("app_key", "ct-key")
                .put("auth_token", "ct-auth").put("wo_app_id", "wo-app").put("wo_app_key", "wo-key"));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Each listener call adds one line to heard, which awaitHeard reads.
        SdkManager.getInstance().init(new OpeConfig().setGameKey("game-1"), new SdkManager.LoginListener() {
            @Override
            public void onFinished(boolean loggedIn, UserInfo user) {
                heard.add("finished " + loggedIn);
            }

            @Override
            public void onLoginResult(boolean loggedIn, UserInfo user) {
                heard.add("login " + loggedIn);
            }

            @Override
            public void onLogin(boolean loggedIn, String token) {
                heard.add("token " + loggedIn);
            }

            @Override
            public void onLogout(boolean byUser) {
                heard.add("logout " + byUser);
            }

            @Override
            public void onUserChanged(boolean loggedIn, UserInfo user) {
                heard.add("changed " + loggedIn + " " + user.getDisplayName());
            }
        });
        // The config is loaded before the login, in the same order as the start.
        loadConfig();
        final AtomicReference<Result<UserModel>> stored = new AtomicReference<>();
        SdkContext.getInstance().login(activity, new Callback<UserModel>() {
            @Override
            public void onResult(Result<UserModel> result) {
                stored.set(result);
            }
        });
        // Waits for the stored-account login to answer. Its result is not checked.
        await(stored);
        // Marked initialized, as after the start's end.
        SdkInitializer.initialized = true;
    }

    /**
     * Loads the game config from the stand-in, as the start does.
     */
    protected void loadConfig() throws InterruptedException {
        final AtomicReference<Result<Void>> loaded = new AtomicReference<>();
        SdkContext.getInstance().loadConfig(activity, new Callback<Void>() {
            @Override
            public void onResult(Result<Void> result) {
                loaded.set(result);
            }
        });
        await(loaded);
    }

    @After
    public void stopServer() throws Exception {
        // Dropped again, so the next test starts with no watcher.
        dropWatcher();
        // A login's greeting banner waiting for its turn is dropped: banners are one queue a process.
        BannerNotification.create().dismissAll();
        // Each test makes its own server, so this one is stopped here.
        server.stop();
    }
}
