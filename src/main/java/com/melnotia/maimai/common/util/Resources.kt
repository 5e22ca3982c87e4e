/*
 * Short Kotlin forms over the app's resource helpers: s formats a string resource only when
 * arguments are given, and the rest convert dp to pixels and load drawables.
 */
package com.melnotia.maimai.common.util

import android.content.Context
import android.graphics.drawable.Drawable
import com.melnotia.maimai.common.AppGlobals.ResourceUtils

/** Kotlin short forms of [ResourceUtils]. */
fun s(resId: Int, vararg args: Any?): String =
    if (args.isEmpty()) ResourceUtils.getString(resId) else ResourceUtils.getString(resId, *args)

fun dp2px(context: Context?, dp: Float): Int = ResourceUtils.dp2px(context, dp)

/**
 * The !! throws if the lookup returns null.
 */
fun getDrawable(resId: Int): Drawable = ResourceUtils.getDrawable(resId)!!

/** This many dp in pixels. */
fun Float.dip(): Float = ResourceUtils.dpToPxFloat(null, this)
