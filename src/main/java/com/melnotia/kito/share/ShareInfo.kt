package com.melnotia.kito.share

/**
 * What to share: the target app's type (1 Facebook, 3 WhatsApp), the link, its picture, title and text.
 */
class ShareInfo(val type: Int) {
    var url: String? = null
    var cover: String? = null
    var title: String? = null
    var content: String? = null
}
