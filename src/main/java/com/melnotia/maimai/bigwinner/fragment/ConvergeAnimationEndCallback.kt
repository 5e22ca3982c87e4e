/*
 * Hides the converge SVGA view of the given GameResultFragment once that drawable's animation
 * ends, so the finished crown effect no longer covers the screen.
 */
package com.melnotia.maimai.bigwinner.fragment

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import androidx.vectordrawable.graphics.drawable.Animatable2Compat
import com.melnotia.maimai.bigwinner.R

class ConvergeAnimationEndCallback(private val fragment: GameResultFragment) : Animatable2Compat.AnimationCallback() {

    override fun onAnimationEnd(drawable: Drawable?) {
        super.onAnimationEnd(drawable)
        fragment.view?.findViewById<ImageView>(R.id.view_converge_svga)?.visibility = View.GONE
    }
}
