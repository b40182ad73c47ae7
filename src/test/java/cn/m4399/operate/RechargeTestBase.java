package cn.m4399.operate;

import org.json.JSONObject;
import org.junit.Before;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import operate.server.PayEndpoints;

/**
 * The recharge tests' start: a logged-in user (uid 1001, youbi 12.00) and the game's pay config
 * (10 gems a yuan, the channels below) handed on as at login, with the pay stand-in.
 */
public abstract class RechargeTestBase extends OperateTestBase {
    protected PayEndpoints pay;

    private static JSONObject channel(String name, int rank, String icon, String allow) throws Exception {
        return new JSONObject().put("sdk_name", name).put("sdk_rank", rank).put("ico_url", icon)
                .put("sdk_allow_money", allow).put("sdk_finish_time", 2);
    }

    @Before
    public void startRecharge() throws Exception {
        pay = new PayEndpoints(server);
        pay.balances.put("1001", "12.00");
        start.games.get("game-1").put("game_union", "g1").put("game_name", "Demo").put("customer_tel", "111,222");
        final AtomicReference<Result<Void>> loaded = new AtomicReference<>();
        SdkContext.getInstance().loadConfig(activity, new Callback<Void>() {
            @Override
            public void onResult(Result<Void> result) {
                loaded.set(result);
            }
        });
        await(loaded);
        UserModel user = new UserModel();
        user.state = "st-1";
        user.uid = "1001";
        user.name = "Ann";
        user.accessToken = "tk-1";
        SdkContext.getInstance().updateUser(user);
        String icons = server.getAddress() + "/ico/";
        JSONObject channels = new JSONObject()
                .put("0", channel("Youbi", 5, icons + "youbi.png", "1-50000"))
                .put("39", channel("QQ wallet", 3, icons + "qq.png", "1-5000"))
                .put("54", channel("WeChat", 1, icons + "wechat.png", "1-5000"))
                .put("77", channel("Alipay", 2, icons + "alipay.png", "1-5000"))
                .put("126", channel("Bank", 6, icons + "bank.png", "1-5000"))
                .put("136", channel("Credit", 7, icons + "credit.png", "1-5000").put("stat", 1))
                .put("161", channel("Cards", 8, icons + "card.png", "10,30,50,100"))
                .put("162", channel("Cards", 8, icons + "card.png", "10,30,50,100"));
        StatsReporter.getInstance().report(new JSONObject().put("exchange_rate", 10)
                .put("exchange_unit", " gems").put("pay_channels", channels));
    }

    /**
     * Runs the main looper until the condition holds, for at most 10 s.
     */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; !condition.call(); idle()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
        }
    }
}
