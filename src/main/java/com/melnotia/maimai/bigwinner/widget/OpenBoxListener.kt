/*
 * Glide request listener for a seat's SVGA animation. If loading fails, the animation view is
 * hidden at once; if it loads, a callback hides that view when the animation ends. Both methods
 * return false, so Glide still hands the result or the failure on to its target.
 */
package com.melnotia.maimai.bigwinner.widget

import android.graphics.drawable.Drawable
import android.view.View
import androidx.vectordrawable.graphics.drawable.Animatable2Compat
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.melnotia.maimai.bigwinner.R
import com.melnotia.maimai.ui.glide.svga.GlideSvgaDrawable

/** The seat's box-opening animation: when it has played, the box goes from the seat. */
class OpenBoxListener(private val seat: SeatView) : RequestListener<GlideSvgaDrawable> {
    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<GlideSvgaDrawable>?, isFirstResource: Boolean): Boolean {
        seat.findViewById<View>(R.id.view_svga)?.visibility = View.GONE
        // Returning false lets the target's own failure handling run as well.
        return false
    }

    override fun onResourceReady(resource: GlideSvgaDrawable?, model: Any?, target: Target<GlideSvgaDrawable>?,
                                 dataSource: DataSource?, isFirstResource: Boolean): Boolean {
        // The view is looked up at the animation's end rather than held, so a seat without it is
        // simply skipped.
        resource?.registerAnimationCallback(object : Animatable2Compat.AnimationCallback() {
            override fun onAnimationEnd(drawable: Drawable?) {
                seat.findViewById<View>(R.id.view_svga)?.visibility = View.GONE
            }
        })
        return false
    }
}
