/*
 * Caches HTML pages on disk by URL and serves them to the web view in place of network loads. The
 * page calls the bridge handlers "handleHtmlCache" and "deleteHtmlCache" with JSON, and each call
 * is posted as a message to one background HandlerThread. That thread checks versions, updates an
 * index (a list saved through ListStorage plus a lookup map) and starts OkHttp downloads into a
 * Glide-backed disk cache. shouldOverrideUrlLoading reads the map and the disk cache to serve a
 * stored copy. initHandler must run first, because it creates the thread, the message handler and
 * the cache.
 */
package com.melnotia.maimai.ui.widget.webview.handler

import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.text.TextUtils
import com.blankj.utilcode.util.CloseUtils
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.melnotia.appupdate.util.VersionUtils
import com.melnotia.maimai.common.AppGlobals
import com.melnotia.maimai.net.http.OkHttps
import com.melnotia.maimai.ui.glide.GlideDiskCacheWrapper
import com.melnotia.maimai.ui.widget.webview.PTWebViewFragment
import com.melnotia.maimai.ui.widget.webview.handler.base.BaseWebViewMultiHandler
import com.melnotia.maimai.utils.FileReadUtils
import com.melnotia.maimai.utils.ListStorage
import java.io.IOException
import java.io.InputStream
import java.io.Serializable
import java.util.Collections
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject

/**
 * 本地缓存HTML文件，并且拦截web请求返回本地HTML文件数据
 */
class HtmlCacheFileHandler : BaseWebViewMultiHandler() {

    /**
     * The list is the copy that gets saved. The map mirrors it for lookups by URL and is
     * synchronized because shouldOverrideUrlLoading reads it while the background thread writes
     * it.
     */
    private var fileUrlList = mutableListOf<CacheFileBean>()
    private val fileUrlMap: MutableMap<String, CacheFileBean> = Collections.synchronizedMap(mutableMapOf())

    private var diskCache: GlideDiskCacheWrapper? = null

    private var handlerThread: HandlerThread? = null
    private var handler: Handler? = null

    override fun initHandler(webViewFragment: PTWebViewFragment?) {
        super.initHandler(webViewFragment)
        fileUrlList =
            ListStorage.read(CacheFileBean::class.java, KEY_HTML_CACHE_FILE_LIST)
        for (bean in fileUrlList) {
            bean.htmlUrl?.let { fileUrlMap[it] = bean }
        }
        // The disk cache sits in the app's internal cache folder "HtmlCacheFile" and is capped at
        // 128 MiB (128 * 1024 * 1024 bytes).
        diskCache =
            InternalCacheDiskCacheFactory(AppGlobals.AppContext.getContext(), "HtmlCacheFile", 128L * 1024 * 1024)
                .build().let {
                    GlideDiskCacheWrapper(it)
                }
    
        handlerThread = HandlerThread("HtmlCacheFileHandler")
        handlerThread?.start()
        // One looper handles messages one at a time, in the order they arrive, so adds and deletes
        // never overlap. A message with what 1 means add and what 2 means delete; any other value
        // is ignored.
        handler = object : Handler(handlerThread!!.looper) {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                when (msg.what) {
                    1 -> {
                        handleHtmlCache(msg.obj as String?)
                    }
                    2 -> {
                        deleteHtmlCache(msg.obj as String?)
                    }
                    else -> {
                    }
                }
            }
        }
    
        registerHandler("handleHtmlCache") { s, o -> sendAddMessage(s, o) }
        registerHandler("deleteHtmlCache") { s, o -> sendDeleteMessage(s, o) }
    }
    
    private fun sendAddMessage(s: String?, o: CallBackFunction?) {
        handler?.sendMessage(
            Message.obtain().apply {
                what = 1
                obj = s
            }
        )
    }
    
    private fun sendDeleteMessage(s: String?, o: CallBackFunction?) {
        handler?.sendMessage(
            Message.obtain().apply {
                what = 2
                obj = s
            }
        )
    }
    
    private fun handleHtmlCache(data: String?) {
        try {
            // Expects an object with "version" and "url". Malformed data throws, and the catch
            // below swallows the error, so nothing changes.
            val obj = JSONObject(data)
            val version = obj.optString("version")
            val url = obj.optString("url")
            if (TextUtils.isEmpty(version) || TextUtils.isEmpty(url)) {
                return
            }
            val fileBean = CacheFileBean()
            fileBean.htmlUrl = url
            fileBean.versionCode = version
            if (fileUrlMap.containsKey(url)) {
                val oldBean = fileUrlMap[url]
                // When needUpdate returns true for the stored and incoming versions, the old entry
                // and its file are dropped and the new bean is saved and downloaded. Otherwise the
                // index stays as it is, and the file is only fetched again if the disk cache no
                // longer has it.
                if (VersionUtils.needUpdate(oldBean?.versionCode, version)) {
                    // 版本不一致，删除旧的文件，重新下载
                    fileUrlList.remove(oldBean)
                    fileUrlMap.remove(url)
                    diskCache?.remove(url)
                    addCacheFile(fileBean, true)
                } else {
                    if (diskCache?.get(url) == null) {
                        // 本地文件不存在，下载
                        addCacheFile(fileBean, false)
                    }
                }
            } else {
                // 之前未缓存过
                addCacheFile(fileBean, true)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun deleteHtmlCache(data: String?) {
        try {
            val obj = JSONObject(data)
            val deleteUrl = obj.optString("url")
            if (!TextUtils.isEmpty(deleteUrl)) {
                val iterator = fileUrlList.iterator()
                while (iterator.hasNext()) {
                    val fileBean = iterator.next()
                    if (fileBean.htmlUrl?.contains(deleteUrl) == true) {
                        iterator.remove()
                        fileUrlMap.remove(fileBean.htmlUrl!!)
                        diskCache?.remove(fileBean.htmlUrl)
                        break
                    }
                }
            } else {
                // An empty or missing "url" wipes the whole index and every cached file.
                fileUrlList.clear()
                fileUrlMap.clear()
                diskCache?.clear()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * With needSaveBean true, the bean goes into the list and the map, and the whole list is
     * written to storage. A download starts only when the URL is non-empty and has no cached file.
     */
    private fun addCacheFile(cacheFileBean: CacheFileBean, needSaveBean: Boolean) {
        if (needSaveBean) {
            fileUrlList.add(cacheFileBean)
            fileUrlMap[cacheFileBean.htmlUrl!!] = cacheFileBean
            ListStorage.write(fileUrlList, KEY_HTML_CACHE_FILE_LIST)
        }
        if (diskCache?.get(cacheFileBean.htmlUrl) == null && !TextUtils.isEmpty(cacheFileBean.htmlUrl)) {
            val request = Request.Builder().url(cacheFileBean.htmlUrl!!).build()
            // The callbacks run on an OkHttp thread, not on the message handler's thread.
            FirebasePerfOkHttpClient.enqueue(OkHttps.getBaseOkClient().newCall(request), object : Callback {
                override fun onFailure(
                    call: Call,
                    e: IOException
                ) {
                    e.printStackTrace()
                }

                override fun onResponse(
                    call: Call,
                    response: Response
                ) {
                    var inputSteam: InputStream? = null
                    // A non-2xx response is closed and nothing is stored, so the next add request
                    // for that URL tries again.
                    if (!response.isSuccessful) {
                        response.close()
                        return
                    }
                    try {
                        inputSteam = response.body()!!.byteStream()
                        // The response body is streamed straight into the disk cache under the URL
                        // as key. The finally block closes the stream whether or not the write
                        // succeeded.
                        diskCache?.put(cacheFileBean.htmlUrl, inputSteam)
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    } finally {
                        CloseUtils.closeIOQuietly(inputSteam)
                    }
                }
            })
        }
    }

    override fun shouldOverrideUrlLoading(url: String?): Boolean {
        // Needs an exact match on the URL string. If the file has been evicted, the code falls
        // through to the default handling. A hit reads the whole file into memory and loads it as
        // UTF-8 HTML.
        if (fileUrlMap.containsKey(url)) {
            val cacheFile = diskCache?.get(url)
            cacheFile?.let {
                getWebView()?.loadData(FileReadUtils.readFileToString(it), "text/html", "utf-8")
                return true
            }
        }
        return super.shouldOverrideUrlLoading(url)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only the in-memory index is cleared; the saved list and the disk files are kept for the
        // next initHandler.
        fileUrlList.clear()
        fileUrlMap.clear()
        // On API 18 and above, quitSafely lets messages that are already due finish first, while
        // quit drops every pending message.
        if (Build.VERSION.SDK_INT >= 18) {
            handlerThread?.quitSafely()
        } else {
            handlerThread?.quit()
        }
        handler?.removeCallbacksAndMessages(null)
    }

    /**
     * Equality uses both URL and version and otherwise falls back to identity. So beans with the
     * same URL but versions "1" and "2" are unequal, and list.remove(oldBean) removes only the
     * entry with the matching version.
     */
    inner class CacheFileBean : Serializable {
        var htmlUrl: String? = null
        var versionCode: String? = null
        override fun equals(other: Any?): Boolean {
            if (other is CacheFileBean
                && TextUtils.equals(other.htmlUrl, htmlUrl)
                && TextUtils.equals(other.versionCode, versionCode)
            ) {
                return true
            }
            return super.equals(other)
        }

        override fun hashCode(): Int {
            var result = versionCode?.hashCode() ?: 0
            result = 31 * result + (htmlUrl?.hashCode() ?: 0)
            return result
        }
    }

    companion object {
        /**
         * Storage key under which ListStorage keeps the saved list of cached URLs and versions.
         */
        private const val KEY_HTML_CACHE_FILE_LIST = "HtmlCacheFileList"
    }
}
