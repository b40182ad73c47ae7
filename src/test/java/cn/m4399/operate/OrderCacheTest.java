/*
 * Checks that a processing order kept in OrderCache survives a rebuild of the singleton and
 * changes state only after the pay endpoints mark it paid. Two orders are saved, one is removed
 * and the cache is dropped. Then init(callback) runs twice; the callback records each reported
 * order's porder and the count passed to onError.
 */
package cn.m4399.operate;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import cn.m4399.operate.pay.HistoryOrder;
import cn.m4399.operate.pay.PayState;

@RunWith(RobolectricTestRunner.class)
public class OrderCacheTest extends RechargeTestBase {

    @Test
    public void pendingOrderOutlivesARestartAndTurnsPaidOnlyWhenTheServerSaysSo() throws Exception {
        HashMap<String, String> made = new HashMap<>();
        made.put("mark", "m-1");
        // Order P1 is known to the pay endpoints before anything is cached, under mark m-1;
        // markPaid later flips it.
        pay.orders.put("P1", made);
        OrderCache.getInstance().saveOrder(new HistoryOrder("u1", "Ann", "Demo", "g1", "", "161",
                "m-1", "30", "300 gems", "P1'x", PayState.PROCESSING.getCode()));
        OrderCache.getInstance().saveOrder(new HistoryOrder("u1", "Ann", "Demo", "g1", "", "54",
                "m-2", "6", "60 gems", "P1", PayState.PROCESSING.getCode()));
        // Removing P1'x leaves P1 as the only cached order, so the counts and indexes below refer
        // to it.
        OrderCache.getInstance().removeOrder("P1'x");

        restartOrderCache();
        final List<String> heard = new ArrayList<>();
        PayCallback callback = new PayCallback.EmptyPayCallback() {
            @Override
            public void onResult(HistoryOrder order) {
                heard.add(order.getPorder());
            }

            @Override
            public void onError(int count) {
                heard.add("done " + count);
            }
        };
        OrderCache.getInstance().init(callback);
        // onError's count is used as the end signal; "done 1" matches the single order left in the
        // cache.
        waitFor(() -> heard.contains("done 1"));
        HistoryOrder[] orders = OrderCache.getInstance().loadOrders();
        assertEquals(1, orders.length);
        assertEquals(PayState.PROCESSING, orders[0].getState());

        pay.markPaid("P1");
        heard.clear();
        OrderCache.getInstance().init(callback);
        waitFor(() -> heard.contains("done 1"));
        assertEquals("P1", heard.get(0));
        assertEquals(PayState.SUCCESS, OrderCache.getInstance().loadOrders()[0].getState());
    }
}
