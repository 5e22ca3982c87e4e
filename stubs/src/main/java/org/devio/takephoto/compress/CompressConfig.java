// Stand-in for TakePhoto's CompressConfig (org.devio.takephoto): how far a picked image is scaled down.
package org.devio.takephoto.compress;

public class CompressConfig {
    private final int maxPixel;

    private CompressConfig(int maxPixel) {
        this.maxPixel = maxPixel;
    }

    public static CompressConfig ofDefaultConfig() {
        return new CompressConfig(1200);
    }

    public int getMaxPixel() {
        return maxPixel;
    }
}
