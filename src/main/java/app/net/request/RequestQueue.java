/*
 * Keeps track of active requests and runs each one on an executor thread. add registers the
 * request with this queue, stamps its sequence, and submits a fresh NetworkDispatcher;
 * Request.finish calls remove. The executor has no core threads, no upper thread limit and a
 * SynchronousQueue, so each task starts at once on an idle or new thread, and idle threads end
 * after 60 seconds. Tasks are therefore not held back or ordered by priority here.
 */
package app.net.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mbridge.msdk.foundation.tools.u;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class RequestQueue {
    private static final String TAG = "q";
    // 用于缓存所有的request
    private Set<Request> requests = new HashSet<>();
    // 执行请求的工作对象
    private ExecutorService executor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new SynchronousQueue<>());
    private AtomicInteger sequenceGenerator = new AtomicInteger();
    // 用于每个request完成后投递结果
    private RequestOptions delivery;
    // 全局context
    private Context context;

    public RequestQueue(Context context) {
        this.context = context.getApplicationContext();
        // Results are delivered through a Handler on the main looper.
        delivery = new ExecutorDelivery(new Handler(Looper.getMainLooper()));
    }

    public final void add(Request request) {
        request.setRequestQueue(this);
        // HashSet is not thread-safe, and remove can run on a worker thread while add runs
        // elsewhere, so both lock on this queue.
        synchronized (this) {
            requests.add(request);
        }

        // incrementAndGet starts at 1, and the sequence is set before the task is submitted, so
        // dispatch and compareTo already see it.
        request.setSequence(sequenceGenerator.incrementAndGet());

        u.b(TAG, "add-to-queue request=" + request.getUrl());
        executor.execute(() -> new NetworkDispatcher(context, null, delivery).dispatch(request));

    }

    final void remove(Request request) {
        synchronized (this) {
            requests.remove(request);
        }
    }
}
