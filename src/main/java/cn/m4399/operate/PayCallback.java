package cn.m4399.operate;

import cn.m4399.operate.pay.HistoryOrder;

/**
 * Hears OrderCache re-check the pending orders: onRefreshStarted, onResult for each order the
 * server now gives as paid, and onError with the number of orders checked when all are done.
 */
public interface PayCallback {
    void onRefreshStarted();

    void onResult(HistoryOrder order);

    /**
     * Despite its name, this also ends a re-check in which every order was paid.
     */
    void onError(int count);

    /**
     * For callers that do not care about the re-check; every event is dropped.
     */
    class EmptyPayCallback implements PayCallback {
        @Override
        public void onRefreshStarted() {
        }

        @Override
        public void onResult(HistoryOrder order) {
        }

        @Override
        public void onError(int count) {
        }
    }
}
