// Stand-in for AndroidNetworkTools' Ping (com.stealthcopter.networktools), which no registry here serves.
package com.stealthcopter.networktools;

import com.stealthcopter.networktools.ping.PingResult;
import com.stealthcopter.networktools.ping.PingStats;

import java.net.InetAddress;

/** Checks whether a host answers, a number of times, on a background thread. */
public class Ping {

    public interface PingListener {
        void onResult(PingResult pingResult);

        void onFinished(PingStats pingStats);

        void onError(Exception e);
    }

    private final String address;
    private int timeOutMillis = 1000;
    private int times = 1;

    private Ping(String address) {
        this.address = address;
    }

    public static Ping onAddress(String address) {
        return new Ping(address);
    }

    public Ping setTimeOutMillis(int timeOutMillis) {
        this.timeOutMillis = timeOutMillis;
        return this;
    }

    public Ping setTimes(int times) {
        this.times = times;
        return this;
    }

    public Ping doPing(PingListener listener) {
        Thread thread = new Thread(() -> {
            try {
                InetAddress host = InetAddress.getByName(address);
                long lost = 0;
                float total = 0;
                for (int i = 0; i < times; i++) {
                    long start = System.nanoTime();
                    // Only Java's reachability check is timed here, whereas the library's Ping
                    // first runs the system ping command and uses this check only when that fails.
                    boolean reached = host.isReachable(timeOutMillis);
                    float ms = (System.nanoTime() - start) / 1e6f;
                    if (reached) {
                        total += ms;
                    } else {
                        lost++;
                    }
                    listener.onResult(new PingResult(host, reached, ms));
                }
                listener.onFinished(new PingStats(host, times, lost, times == lost ? 0 : total / (times - lost)));
            } catch (Exception e) {
                listener.onError(e);
            }
        }, "ping");
        thread.setDaemon(true);
        thread.start();
        return this;
    }
}
