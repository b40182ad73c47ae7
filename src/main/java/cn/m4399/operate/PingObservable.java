package cn.m4399.operate;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Observable;
import java.util.Observer;

/**
 * Posts the network delay to the game's ping address (the game config's "game_ping_address",
 * host or host:port) to its observers on the main thread, in ms: when an observer is added, then
 * every five seconds while any is left; 0 when the address cannot be reached.
 */
public class PingObservable extends Observable {
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Raised by each addObserver; only a ping of the latest round schedules the next one, so at
     * most one five-second chain runs.
     */
    private volatile int round;
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            ping();
        }
    };

    @Override
    public synchronized void addObserver(Observer o) {
        super.addObserver(o);
        round++;
        // Drops a scheduled ping so that the new observer hears at once.
        handler.removeCallbacks(next);
        handler.post(next);
    }

    private void ping() {
        // With no observers left the chain stops; the next addObserver starts it again.
        if (countObservers() == 0) {
            return;
        }
        final String address = SdkContext.getInstance().getOperateConfig().gamePingAddress;
        // Taken on the main thread before the ping thread runs, so it can be compared with the
        // round when the reply comes.
        final int current = round;
        // The blocking connect runs off the main thread; the result is posted back to it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final int delay = measure(address);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Without setChanged, notifyObservers would not call the observers.
                        setChanged();
                        notifyObservers(delay);
                        // An older round still posts its delay, but only the current round
                        // schedules the next ping.
                        if (current == round) {
                            handler.postDelayed(next, 5000);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * @return the time to open a connection to the address, at least 1 ms; 0 when it fails.
     */
    private static int measure(String address) {
        long start = SystemClock.elapsedRealtime();
        // "host:port" connects to that port; a bare host connects to port 80.
        int colon = address.lastIndexOf(':');
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(colon < 0 ? address : address.substring(0, colon),
                    colon < 0 ? 80 : Integer.parseInt(address.substring(colon + 1))), 3000);
            // At least 1, so a very fast connect is never taken for the 0 of a failure.
            return (int) Math.max(1, SystemClock.elapsedRealtime() - start);
        } catch (Exception e) {
            // A bad port, an unknown host or a connect over the 3000 ms timeout all give 0.
            return 0;
        }
    }
}
