// Stand-in for AndroidNetworkTools' PingResult (com.stealthcopter.networktools), which no registry here serves.
package com.stealthcopter.networktools.ping;

import java.net.InetAddress;

/** One ping: whether the host answered and how long it took. */
public class PingResult {
    public final InetAddress ia;
    public final boolean isReachable;
    public final float timeTaken;

    public PingResult(InetAddress ia, boolean isReachable, float timeTaken) {
        this.ia = ia;
        this.isReachable = isReachable;
        this.timeTaken = timeTaken;
    }

    @Override
    public String toString() {
        return "PingResult{ia=" + ia + ", isReachable=" + isReachable + ", timeTaken=" + timeTaken + '}';
    }
}
