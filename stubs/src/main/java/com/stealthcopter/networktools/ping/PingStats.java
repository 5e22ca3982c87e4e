// Stand-in for AndroidNetworkTools' PingStats (com.stealthcopter.networktools), which no registry here serves.
package com.stealthcopter.networktools.ping;

import java.net.InetAddress;

/** The pings to one host: how many were sent and lost, and the mean time of the answered ones. */
public class PingStats {
    public final InetAddress ia;
    public final long noPings;
    public final long packetsLost;
    public final float averageTimeTaken;

    public PingStats(InetAddress ia, long noPings, long packetsLost, float averageTimeTaken) {
        this.ia = ia;
        this.noPings = noPings;
        this.packetsLost = packetsLost;
        this.averageTimeTaken = averageTimeTaken;
    }

    @Override
    public String toString() {
        return "PingStats{ia=" + ia + ", noPings=" + noPings + ", packetsLost=" + packetsLost
                + ", averageTimeTaken=" + averageTimeTaken + '}';
    }
}
