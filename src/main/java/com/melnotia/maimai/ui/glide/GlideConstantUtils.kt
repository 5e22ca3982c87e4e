/*
 * Holds four Glide memory options, each a string key with a default of 0, true or 0f; memory
 * options are not part of the disk cache key.
 */
package com.melnotia.maimai.ui.glide

import com.bumptech.glide.load.Option

class GlideConstantUtils {

    companion object {
        val LOOP_COUNT = Option.memory("LoopCount", 0)
        val CLEAR_AFTER_STOP = Option.memory("ClearAfterStop", true)
        val LIMIT_WIDTH = Option.memory("LimitWidth", 0f)
        val LIMIT_HEIGHT = Option.memory("LimitHeight", 0f)
    }

}
