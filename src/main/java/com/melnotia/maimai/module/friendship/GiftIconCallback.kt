/*
 * A Glide listener that finishes the couple hint text. Once the drawable is ready it is sized to a
 * square of cp_gift_icon and spanned over the 8 characters of "gifticon" starting at index. On
 * success or failure alike the hint is then set on cp_hint, so the text appears even when the icon
 * never does.
 */
package com.melnotia.maimai.module.friendship

import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ImageSpan
import android.widget.TextView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.dallevex.keke.R

/** Puts the ring gift's icon into the couple hint at index (where "gifticon" stands) once it is loaded. */
class GiftIconCallback(private val activity: CoupleActivity, private val hint: SpannableStringBuilder, private val index: Int) :
    RequestListener<Drawable> {

    override fun onResourceReady(resource: Drawable, model: Any?, target: Target<Drawable>?, dataSource: DataSource?,
                                 isFirstResource: Boolean): Boolean {
        // A negative index skips the span, and the hint is shown as it is.
        if (index >= 0) {
            val size = activity.resources.getDimensionPixelSize(R.dimen.cp_gift_icon)
            resource.setBounds(0, 0, size, size)
            hint.setSpan(ImageSpan(resource), index, index + "gifticon".length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        activity.findViewById<TextView>(R.id.cp_hint).text = hint
        // Returning true tells Glide the listener handled the resource, so Glide does not also set
        // it on the target.
        return true
    }

    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
        activity.findViewById<TextView>(R.id.cp_hint).text = hint
        return false
    }
}
