// Stand-in for the NetEase Yidun liveness SDK's detector (com.netease.nis.alivedetected), which no
// registry here serves; detection is the vendor's service: no detection runs here, so no token.
package com.netease.nis.alivedetected;

public final class AliveDetector {
    private static final AliveDetector INSTANCE = new AliveDetector();

    private AliveDetector() {
    }

    public static AliveDetector getInstance() {
        return INSTANCE;
    }

    /** The token of the detection in progress; empty when none runs. */
    public String getToken() {
        return "";
    }
}
