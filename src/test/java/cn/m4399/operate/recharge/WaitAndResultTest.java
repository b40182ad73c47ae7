/*
 * Follows orders after they are handed to a pay app: the wait page polling the server, the result
 * page, and what the host is told through results. second moves the main looper on by one second
 * and then idles repeatedly, so both a poll and its answer complete. closeResultPage removes the
 * shown fragment, and the tests expect the host's result to appear only then. The tests count
 * order calls, check which fragment is shown, and expect results to end with exactly one entry.
 */
package cn.m4399.operate.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.webkit.WebView;

import org.junit.Test;

import java.time.Duration;
import java.util.Collections;

import cn.m4399.operate.OrderCache;
import cn.m4399.operate.RechargeRecord;
import cn.m4399.operate.RechargeTestBase;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.coupon.f.PaySuccessFragment;
import cn.m4399.operate.recharge.page.PayResultFragment;
import cn.m4399.operate.recharge.page.SmsTimerFragment;

public class WaitAndResultTest extends RechargeTestBase {
    private RechargeActivity page;

    /**
     * Whatever fragment currently sits in frag_content.
     */
    private Fragment shown() {
        return page.getSupportFragmentManager().findFragmentById(ResourceHelper.getViewId("frag_content"));
    }

    /**
     * Opens a fresh page for 30 and starts the channel without idling, leaving the looper to the
     * caller.
     */
    private void start(int channel) {
        page = recharge(30);
        startPay(page, channel);
    }

    /**
     * One second of the wait page: its poll, and the answer.
     */
    private void second() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Twenty idle rounds give a poll's request, its response and the resulting UI change each
        // a chance to run; a single idle can leave the answer pending.
        for (int i = 0; i < 20; i++) {
            idle();
        }
    }

    private void closeResultPage() throws Exception {
        // commitNow removes the fragment synchronously, so the idle that follows can deliver what
        // its removal posts.
        page.getSupportFragmentManager().beginTransaction().remove(shown()).commitNow();
        idle();
    }

    @Test
    public void waitPagePollsUntilItsTimeoutAndTheResultPageTellsTheHostOnce() throws Exception {
        PayChannelsTest.installWallet();
        start(77);
        waitFor(() -> shown() instanceof SmsTimerFragment);
        // Polls for at most three seconds and stops early once the result page shows.
        for (int i = 0; i < 3 && !(shown() instanceof PayResultFragment); i++) {
            second();
        }
        // Subtracting the first order request leaves the polls: two before the wait page gave up.
        assertEquals(2, orderCalls() - 1);
        assertTrue(shown() instanceof PayResultFragment);
        assertEquals("Payment processing", MainPayPageTest.text(shown().getView(), "pay_result_short"));
        // results stays empty until the result page is removed; removing it adds exactly one
        // entry.
        closeResultPage();
        assertEquals(Collections.singletonList("true 9002"), results);
        // The records: a processing payment counts, and its channel is the one chosen next time.
        assertEquals(1, RechargeRecord.getTimes());
        page = recharge(30);
        // On the next page the tag at index 1, the channel just used, is preselected.
        assertTrue(MainPayPageTest.tags(page).getChildAt(1).isSelected());
    }

    @Test
    public void anOrderPaidWhileWaitingEndsOnTheSuccessPage() throws Exception {
        PayChannelsTest.install("com.tencent.mobileqq", "mqqapi");
        start(39);
        waitFor(() -> OrderCache.getInstance().loadOrders().length == 1);
        // Four seconds gets past the app hand-off, and one more poll still finds m-1 unpaid, so
        // the wait page remains.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        second();
        assertTrue(shown() instanceof SmsTimerFragment);
        // Once m-1 is marked paid on the server, the next poll leads to the success page.
        pay.markPaid("m-1");
        second();
        waitFor(() -> shown() instanceof PaySuccessFragment);
        assertEquals(Collections.singletonList("true 9000"), results);
    }

    @Test
    public void aCancelledWechatPaymentFoundPaidLaterIsToldOnceWhenItsPageCloses() throws Exception {
        PayChannelsTest.install("com.tencent.mm", "weixin");
        start(54);
        waitFor(() -> page.getSupportFragmentManager().findFragmentByTag("GlassPayWebDialog") != null);
        DialogFragment wechat = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("GlassPayWebDialog");
        WebView web = wechat.getView().findViewById(ResourceHelper.getViewId("pay_webview"));
        shadowOf(web).getWebViewClient().onReceivedError(web, -10, "unknown scheme", "weixin://wap/pay?p=1");
        wechat.onResume();
        // Up to eight seconds of polling ends on the result page showing cancelled, with nothing
        // told to the host while it is open.
        for (int i = 0; i < 8 && !(shown() instanceof PayResultFragment); i++) {
            second();
        }
        assertEquals("Payment cancelled", MainPayPageTest.text(shown().getView(), "pay_result"));
        assertTrue(results.isEmpty());

        pay.markPaid("m-1");
        // Calling onResume makes the result page check the order again; it switches to success but
        // still waits to be closed before adding its one entry to results.
        shown().onResume();
        waitFor(() -> MainPayPageTest.text(shown().getView(), "pay_result").equals("Payment succeeded"));
        assertTrue(results.isEmpty());
        closeResultPage();
        assertEquals(Collections.singletonList("true 9000"), results);
    }
}
