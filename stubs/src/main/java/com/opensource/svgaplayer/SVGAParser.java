// Stand-in for SVGAPlayer-Android's SVGAParser: the parser's completion callback; SVGAVideoEntity reads the files.
package com.opensource.svgaplayer;

import android.content.Context;

public class SVGAParser {
    public interface ParseCompletion {
        void onComplete(SVGAVideoEntity videoItem);

        void onError(Throwable e);
    }

    public SVGAParser(Context context) {
    }
}
