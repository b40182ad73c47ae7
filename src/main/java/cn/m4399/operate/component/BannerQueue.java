/*
 * A single process-wide first-in, first-out queue of banners waiting for the current one to close.
 * BannerNotification offers to it in show and polls it in dismiss.
 */
package cn.m4399.operate.component;

import java.util.LinkedList;
import java.util.Queue;

public class BannerQueue {
    private final Queue<BannerNotification> queue = new LinkedList<>();
    private static final BannerQueue instance = new BannerQueue();

    public static BannerQueue getInstance() {
        return instance;
    }

    private void enqueue(BannerNotification notification) {
        queue.offer(notification);
    }

    /**
     * Returns null when the queue is empty, which ends the chain in dismiss.
     */
    BannerNotification poll() {
        return queue.poll();
    }

    /**
     * null is ignored. getInstance() is the same object as this, since only one instance is ever
     * created.
     */
    void offerBanner(BannerNotification notification) {
        if (notification != null) {
            getInstance().enqueue(notification);
        }
    }

    void clear() {
        queue.clear();
    }
}
