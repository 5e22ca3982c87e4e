/*
 * A drawn track: its points in order, plus a float ratio.
 */
package com.melnotia.maimai.net.model.jce;

import android.graphics.PointF;
import java.io.Serializable;
import java.util.List;

public class GiftDrawTrack implements Serializable {
    public float ratio;
    public List<PointF> trackList;
}
