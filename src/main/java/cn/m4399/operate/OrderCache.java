/*
 * Keeps payment orders in an OrderDatabase. On init, it asks the pay server about each stored
 * valid order to learn outcomes that were not yet known. Every database call holds the class-wide
 * LOCK, which also guards the singleton. Inquiries run in parallel on a fixed pool: each paid
 * order is marked state 1 and sent to the callback as message 1, and after all inquiries end,
 * message 2 carries the number of orders checked. Both messages are handled on the main thread by
 * one handler, which uses the callback set by the latest init.
 */
package cn.m4399.operate;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import cn.m4399.operate.pay.HistoryOrder;
import cn.m4399.operate.support.network.RequestBuilder;

/**
 * 保存充值订单，并查询未知结果的订单。
 */
public class OrderCache {

    /**
     * The pool size is twice the processor count plus one; with 4 cores that is 9 threads.
     */
    private static final int THREAD_COUNT = Runtime.getRuntime().availableProcessors() * 2 + 1;

    private static final Object LOCK = new Object();

    private static OrderCache instance;

    private PayCallback callback = new PayCallback.EmptyPayCallback();
    /**
     * Message 1 carries a paid order in obj. Message 2 ends a refresh, with the number of orders
     * checked in arg1.
     */
    Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    callback.onResult((HistoryOrder) msg.obj);
                    break;
                case 2:
                    callback.onError(msg.arg1);
                    break;
            }
            return false;
        }
    });

    private final OrderDatabase db;

    private OrderCache() {
        db = new OrderDatabase("m4399SDK.db");
    }

    public static OrderCache getInstance() {
        synchronized (LOCK) {
            if (instance == null) {
                instance = new OrderCache();
            }
            return instance;
        }
    }

    /**
     * The callback is swapped in before onRefreshStarted, so earlier handler messages use the new
     * one too.
     */
    public void init(PayCallback callback) {
        this.callback = callback;
        callback.onRefreshStarted();
        synchronized (LOCK) {
            // updateState calls from the inquiry tasks wait for LOCK, so they cannot interleave
            // with this query.
            final HistoryOrder[] orders = db.queryValidOrders();
            if (orders == null || orders.length == 0) {
                // With no stored orders, the refresh ends at once with a count of 0.
                handler.obtainMessage(2, 0, 0).sendToTarget();
                return;
            }

            final int count = orders.length;
            Logger.logDebugFormatted("Found abnormal order: %d", orders.length);
            // A separate thread waits on the latch, so init returns without blocking its caller.
            new Thread() {
                @Override
                public void run() {
                    // The latch starts at the order count, and each task that ends normally counts
                    // down once, so await returns after every order has been asked about.
                    CountDownLatch latch = new CountDownLatch(count);
                    ExecutorService pool = Executors.newFixedThreadPool(THREAD_COUNT);
                    for (int i = 0; i < count; i++) {
                        pool.execute(new InquiryTask(orders[i], latch));
                    }
                    try {
                        latch.await();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } finally {
                        // Sent from finally, so an interrupted wait still ends the refresh with
                        // the full count.
                        handler.obtainMessage(2, count, 0).sendToTarget();
                    }
                }
            }.start();
        }
    }

    public void saveOrder(HistoryOrder order) {
        synchronized (LOCK) {
            db.insertOrder(order);
        }
    }

    public void removeOrder(String porderId) {
        synchronized (LOCK) {
            db.deleteOrder(porderId);
        }
    }

    public void updateState(String porderId, int state) {
        synchronized (LOCK) {
            db.updateOrderState(porderId, state);
        }
    }

    public HistoryOrder[] loadOrders() {
        synchronized (LOCK) {
            return db.queryValidOrders();
        }
    }

    private class InquiryTask implements Runnable {

        private HistoryOrder order;
        private CountDownLatch latch;

        public InquiryTask(HistoryOrder order, CountDownLatch latch) {
            this.order = order;
            this.latch = latch;
        }

        @Override
        public void run() {
            // The order id is appended to the query string exactly as stored.
            String url = "https://pay.sdk.example/sdk_pay_notify.php" +
                    "?ac=display&porder=" + order.getPorder();
            RequestBuilder requestBuilder = RequestBuilder.get();
            requestBuilder.setUrl(url);
            Result<JsonResponse> response = requestBuilder.execute(JsonResponse.class);
            // A failed request leaves the order's state unchanged.
            if (!response.isSuccess()) {
                latch.countDown();
                return;
            }

            JSONObject jobj = response.getData().getJson();
            if (jobj != null) {
                Logger.logDebugFormatted("InquiryOrder: [%s, %s]", url, jobj.toString());
                // An order counts as paid only when stat is "success" and order_stat is "1".
                // optString gives "" for a missing key, so a missing key fails the test.
                if (jobj.optString("stat").equals("success") &&
                        jobj.optString("order_stat").equals("1")) {
                    // The stored state is updated before the order is posted to the callback.
                    updateState(order.getPorder(), 1);
                    handler.obtainMessage(1, order).sendToTarget();
                }
            }
            latch.countDown();
        }
    }
}
