// Stand-in for TakePhoto's CropOptions (org.devio.takephoto): the crop's aspect; the stand-in doesn't crop.
package org.devio.takephoto.model;

/**
 * Unlike the library's options, these hold no output size or own-crop flag.
 */
public class CropOptions {
    private int aspectX;
    private int aspectY;

    public int getAspectX() {
        return aspectX;
    }

    public int getAspectY() {
        return aspectY;
    }

    public static class Builder {
        private final CropOptions options = new CropOptions();

        public Builder setAspectX(int aspectX) {
            options.aspectX = aspectX;
            return this;
        }

        public Builder setAspectY(int aspectY) {
            options.aspectY = aspectY;
            return this;
        }

        public CropOptions create() {
            return options;
        }
    }
}
