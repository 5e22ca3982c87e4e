package com.melnotia.maimai.module.svga

import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.net.URL

/** Reads an SVGA movie from its URL off the main thread and hands it to the completion on the main thread. */
object SvgaLoader {
    fun load(url: String?, completion: SVGAParser.ParseCompletion) {
        if (url.isNullOrEmpty()) return
        Observable.fromCallable { URL(url).openStream().use { SVGAVideoEntity(it) } }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ completion.onComplete(it) }, { completion.onError(it) })
    }
}
