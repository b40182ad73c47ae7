package cn.m4399.operate.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.webkit.WebView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cn.m4399.operate.AlixPayService;
import cn.m4399.operate.AlixPayCallback;
import cn.m4399.operate.OrderCache;
import cn.m4399.operate.RechargeRecord;
import cn.m4399.operate.RechargeTestBase;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.coupon.f.PaySuccessFragment;
import cn.m4399.operate.pay.PayOrder;
import cn.m4399.operate.pay.PayState;
import cn.m4399.operate.recharge.page.PayResultFragment;
import cn.m4399.operate.recharge.page.SmsTimerFragment;

public class PayChannelsTest extends RechargeTestBase {
    private RechargeActivity page;

    private void pay(int channel) throws Exception {
        startPay(page, channel);
        idle();
    }

    /**
     * Installs an app whose activity opens the scheme's links.
     */
    static void install(String pkg, String scheme) {
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        packages.installPackage(info);
        ComponentName app = new ComponentName(pkg, pkg + ".Main");
        packages.addActivityIfNotPresent(app);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        packages.addIntentFilterForActivity(app, filter);
    }

    /**
     * Installs the wallet app's pay service; what it is given to pay is kept in the builder.
     */
    static StringBuilder installWallet() {
        final StringBuilder payInfo = new StringBuilder();
        Intent walletIntent = new Intent("com.alipay.android.app.IAlixPay").setPackage("com.alipay.android.app");
        ComponentName wallet = new ComponentName("com.alipay.android.app", "Wallet");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addServiceIfNotPresent(wallet);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForService(wallet,
                new IntentFilter("com.alipay.android.app.IAlixPay"));
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(walletIntent, wallet,
                new AlixPayService.AlixPayServiceStub() {
                    {
                        attachInterface(this, "com.alipay.android.app.IAlixPay");
                    }

                    @Override
                    public String pay(String info) {
                        payInfo.append(info);
                        return "resultStatus=6001";
                    }

                    @Override
                    public void registerCallback(AlixPayCallback callback) {
                    }

                    @Override
                    public void unregisterCallback(AlixPayCallback callback) {
                    }

                    @Override
                    public IBinder asBinder() {
                        return this;
                    }
                });
        return payInfo;
    }

    /**
     * The web page of the pay dialog reaches the order's result URL, as the pay server's page does.
     */
    static WebView reachResultPage(RechargeActivity page) {
        DialogFragment dialog = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("PayWebDialog");
        WebView web = dialog.getView().findViewById(ResourceHelper.getViewId("pay_webview"));
        String url = shadowOf(web).getLastLoadedUrl();
        shadowOf(web).getWebViewClient().onPageStarted(web, url.replace("ac=pay", "ac=display"), null);
        return web;
    }

    @Test
    public void amountAndCardChecksRefuseBadInputBeforeAnythingIsSent() throws Exception {
        page = recharge(30);
        PayOrder.getInstance().setMark("6000");
        pay(39);
        assertEquals("This channel takes amounts of 1-5000 only", ShadowToast.getTextOfLatestToast());

        PayOrder.getInstance().setMark("30");
        page.onCode(161);
        idle();
        ((EditText) page.findViewById(ResourceHelper.getViewId("serial"))).setText("123");
        ((EditText) page.findViewById(ResourceHelper.getViewId("passwd"))).setText("456");
        page.findViewById(ResourceHelper.getViewId("goto_pay")).performClick();
        ShadowDialog.getLatestDialog().findViewById(ResourceHelper.getViewId("btn_dialog_right")).performClick();
        idle();
        assertEquals("The China Mobile card number has 17 characters", ShadowToast.getTextOfLatestToast());
        assertEquals(0, orderCalls());
    }

    @Test
    public void aMissingPayAppGivesItsMessageAndNoOrder() throws Exception {
        page = recharge(30);
        page.findViewById(ResourceHelper.getViewId("goto_pay")).performClick();
        assertEquals("Install WeChat to pay with it", ShadowToast.getTextOfLatestToast());
        pay(39);
        assertEquals("QQ is not installed or does not support QQ wallet", ShadowToast.getTextOfLatestToast());
        pay(77);
        assertEquals("This pay channel is not available on this device", ShadowToast.getTextOfLatestToast());
        assertEquals(0, orderCalls());
    }

    @Test
    public void webAndCardOrdersShowTheStateTheServerGives() throws Exception {
        page = recharge(30);
        pay(126);
        waitFor(() -> page.getSupportFragmentManager().findFragmentByTag("PayWebDialog") != null);
        reachResultPage(page);
        waitFor(() -> results.size() == 1);
        assertEquals("false 0", results.get(0));
        assertTrue(page.getSupportFragmentManager().findFragmentById(ResourceHelper.getViewId("frag_content")) instanceof PayResultFragment);

        page = recharge(30);
        page.onCode(161);
        idle();
        ((EditText) page.findViewById(ResourceHelper.getViewId("serial"))).setText("12345678901234567");
        ((EditText) page.findViewById(ResourceHelper.getViewId("passwd"))).setText("123456789012345678");
        page.findViewById(ResourceHelper.getViewId("goto_pay")).performClick();
        ShadowDialog.getLatestDialog().findViewById(ResourceHelper.getViewId("btn_dialog_right")).performClick();
        waitFor(() -> page.getSupportFragmentManager().findFragmentByTag("PayWebDialog") != null);
        String porder = OrderCache.getInstance().loadOrders()[0].getPorder();
        assertEquals("12345678901234567", pay.orders.get(porder).get("kastr"));
        pay.markPaid(porder);
        reachResultPage(page);
        waitFor(() -> results.size() == 2);
        assertEquals("true 9000", results.get(1));
        assertTrue(page.getSupportFragmentManager().findFragmentById(ResourceHelper.getViewId("frag_content")) instanceof PaySuccessFragment);
        assertEquals(PayState.SUCCESS, OrderCache.getInstance().loadOrders()[0].getState());
        assertEquals(161, RechargeRecord.getPayType());
    }

    @Test
    public void youbiIsExchangedPaidOnlyForAnOrderTheServerMarksPaid() throws Exception {
        pay.balances.put("1001", "100.00");
        page = recharge(30);
        ListView rows = MainPayPageTest.openPicker(page);
        rows.performItemClick(rows.getAdapter().getView(3, null, rows), 3, 3);
        idle();
        page.findViewById(ResourceHelper.getViewId("goto_pay")).performClick();
        waitFor(() -> results.size() == 1);
        assertEquals("false 7002", results.get(0));
        assertEquals("exchange not confirmed", MainPayPageTest.text(page.getWindow().getDecorView(), "pay_result"));

        pay.markPaid("m-2");
        page = recharge(30);
        pay(0);
        waitFor(() -> results.size() == 2);
        assertEquals("true 9000", results.get(1));
    }

    @Test
    public void anOrderHeldForACaptchaGoesOnWithTheRightOne() throws Exception {
        pay.captchaRequired = true;
        page = recharge(30);
        pay(126);
        waitFor(() -> pay.captcha != null);
        ViewGroup form = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        EditText input = (EditText) form.getChildAt(1);
        input.setText("0");
        form.getChildAt(2).performClick();
        waitFor(() -> input.getText().length() == 0);
        input.setText(pay.captcha);
        form.getChildAt(2).performClick();
        waitFor(() -> page.getSupportFragmentManager().findFragmentByTag("PayWebDialog") != null);
        assertEquals(1, pay.orders.size());
    }

    @Test
    public void payAppsGetTheirOrderAndTheWaitPageFollows() throws Exception {
        install("com.tencent.mobileqq", "mqqapi");
        page = recharge(30);
        pay(39);
        waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
        Intent qq = shadowOf(page).getNextStartedActivity();
        assertEquals("com.tencent.mobileqq", qq.getPackage());
        assertTrue(qq.getDataString().startsWith("mqqapi://"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(page.getSupportFragmentManager().findFragmentById(ResourceHelper.getViewId("frag_content")) instanceof SmsTimerFragment);

        install("com.tencent.mm", "weixin");
        page = recharge(30);
        pay(54);
        waitFor(() -> page.getSupportFragmentManager().findFragmentByTag("GlassPayWebDialog") != null);
        DialogFragment wechat = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("GlassPayWebDialog");
        WebView web = wechat.getView().findViewById(ResourceHelper.getViewId("pay_webview"));
        shadowOf(web).getWebViewClient().onReceivedError(web, -10, "unknown scheme", "weixin://wap/pay?p=1");
        assertEquals("weixin://wap/pay?p=1", shadowOf(page).getNextStartedActivity().getDataString());
        wechat.onResume();
        idle();
        assertTrue(page.getSupportFragmentManager().findFragmentById(ResourceHelper.getViewId("frag_content")) instanceof SmsTimerFragment);

        StringBuilder payInfo = installWallet();
        page = recharge(30);
        pay(77);
        waitFor(() -> page.getSupportFragmentManager().findFragmentById(ResourceHelper.getViewId("frag_content")) instanceof SmsTimerFragment);
        assertTrue(payInfo.toString().endsWith("&money=30"));
    }
}
