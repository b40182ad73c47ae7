package cn.m4399.operate;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import cn.m4399.operate.pay.PayOrder;
import cn.m4399.operate.recharge.RechargeActivity;
import operate.server.PayEndpoints;

/**
 * The recharge tests' start: a logged-in user (uid 1001, youbi 12.00) and the game's pay config
 * (10 gems a yuan, the channels below) handed on as at login, with the pay stand-in.
 */
public abstract class RechargeTestBase extends OperateTestBase {
    protected PayEndpoints pay;
    protected final List<String> results = new ArrayList<>();
    /**
     * A counter for game order ids. The pre-increment makes the first order "m-1".
     */
    private int orders;
    /**
     * Every recharge page built here. Each is driven to destroy after the test.
     */
    private final List<ActivityController<RechargeActivity>> pages = new ArrayList<>();

    @After
    public void closePages() {
        for (ActivityController<RechargeActivity> page : pages) {
            page.pause().stop().destroy();
        }
    }

    private static JSONObject channel(String name, int rank, String icon, String allow) throws Exception {
        return new JSONObject().put("sdk_name", name).put("sdk_rank", rank).put("ico_url", icon)
                .put("sdk_allow_money", allow).put("sdk_finish_time", 2);
    }

    @Before
    public void startRecharge() throws Exception {
        // Both singletons are dropped so that orders and the pay order from an earlier test never
        // carry over.
        restartOrderCache();
        drop(PayOrder.class);
        pay = new PayEndpoints(server);
        pay.balances.put("1001", "12.00");
        start.games.get("game-1").put("game_union", "g1").put("game_name", "Demo").put("customer_tel", "111,222");
        loadConfig();
        UserModel user = new UserModel();
        user.state = "st-1";
        user.uid = "1001";
        user.name = "Ann";
        user.accessToken = "tk-1";
        SdkContext.getInstance().updateUser(user);
        String icons = server.getAddress() + "/ico/";
        // Channels are keyed by channel id. sdk_allow_money is given either as a range, such as
        // "1-5000", or as a list of fixed amounts, such as "10,30,50,100".
        JSONObject channels = new JSONObject()
                .put("0", channel("Youbi", 5, icons + "youbi.png", "1-50000"))
                .put("39", channel("QQ wallet", 3, icons + "qq.png", "1-5000"))
                .put("54", channel("WeChat", 1, icons + "wechat.png", "1-5000"))
                .put("77", channel("Alipay", 2, icons + "alipay.png", "1-5000"))
                .put("126", channel("Bank", 6, icons + "bank.png", "1-5000"))
                .put("136", channel("Credit", 7, icons + "credit.png", "1-5000").put("stat", 1))
                .put("161", channel("Cards", 8, icons + "card.png", "10,30,50,100"))
                .put("162", channel("Cards", 8, icons + "card.png", "10,30,50,100"));
        // The pay config is reported only after the user is set, as it would arrive at login.
        StatsReporter.getInstance().report(new JSONObject().put("exchange_rate", 10)
                .put("exchange_unit", " gems").put("pay_channels", channels));
    }

    /**
     * Drops the order cache as a new process would (an earlier test's also holds that test's app).
     */
    protected static void restartOrderCache() throws Exception {
        drop(OrderCache.class);
    }

    /**
     * Nulls the private static "instance" field so the next getInstance builds a new object. This
     * throws NoSuchFieldException if the class has no such field.
     */
    private static void drop(Class<?> singleton) throws Exception {
        Field instance = singleton.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Starts the host's recharge of the amount for a new game order (m-1, m-2...); the host's pay
     * callback adds what it hears to results.
     */
    protected RechargeActivity recharge(int money) {
        SdkManager.getInstance().recharge(activity, money, "m-" + (++orders), "300 gems", new RechargeConfig.PayCallback() {
            @Override
            public void onResult(boolean paid, int code, String message) {
                results.add(paid + " " + code);
            }
        });
        // Robolectric does not start activities by itself. The page is built from the intent the
        // SDK asked to start.
        Intent started = shadowOf(activity).getNextStartedActivity();
        ActivityController<RechargeActivity> page = Robolectric.buildActivity(RechargeActivity.class, started).setup();
        pages.add(page);
        return page.get();
    }

    /**
     * Pays the order on the channel through its PayTask, with the recharge page as its navigator.
     */
    protected static void startPay(RechargeActivity page, int channel) {
        PayOrder.getInstance().setSubject("300 gems");
        PayFactory.create(page, channel).start(PayOrder.getInstance(), page);
    }

    /**
     * @return how many requests the pay server got.
     */
    protected int orderCalls() {
        // Only requests to "/sdk_pay_notify.php" are counted, not every request the server got.
        return Collections.frequency(server.calls, "/sdk_pay_notify.php");
    }

    /**
     * Runs the main looper until the condition holds, for at most 10 s.
     */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // The condition is checked before each idle. If it is already true, the method returns
        // without idling. The deadline is checked only after a false result.
        for (long end = System.currentTimeMillis() + 10000; !condition.call(); idle()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
        }
    }
}
