/*
 * Copies the held stream into the file Glide passes to write, returning true only if the copy and
 * close succeed. The input stream is never closed here, so its owner must close it.
 */
package com.melnotia.maimai.ui.glide

import com.bumptech.glide.load.engine.cache.DiskCache
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

class GlideFileWriter(private val inputStream: InputStream) : DiskCache.Writer {
    override fun write(file: File): Boolean {
        var fileOutputStream: FileOutputStream? = null
        try {
            val temp = ByteArray(1024) // 用来存放字节块
            var len = 0
            fileOutputStream = FileOutputStream(file)
            // read returns -1 at end of stream; len can be under 1024, so only that many bytes are
            // written.
            while (inputStream.read(temp).also { len = it } != -1) {
                fileOutputStream.write(temp, 0, len)
                fileOutputStream.flush()
            }
            fileOutputStream.close()
            return true
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                fileOutputStream?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        // Reached only after an exception; the file may hold a partial copy.
        return false
    }
}
