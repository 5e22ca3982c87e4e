package com.melnotia.my_common_plugin

import android.content.Context
import android.content.SharedPreferences

import java.io.PrintWriter
import java.io.StringWriter

class CrashHandler private constructor() : Thread.UncaughtExceptionHandler {
    var sharedPreferences: SharedPreferences? = null
    var defaultHandler: Thread.UncaughtExceptionHandler? = null

    fun init(context: Context) {
        // The previous handler is captured before this one is installed, so crashes can still be
        // passed on to it.
        // A second init (the app started again in one process) keeps that handler: passing a
        // crash on to itself would loop.
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        if (previous !== this) defaultHandler = previous
        Thread.setDefaultUncaughtExceptionHandler(this)

        sharedPreferences = context.getSharedPreferences("", Context.MODE_PRIVATE)
    }

    override fun uncaughtException(t: Thread, e: Throwable) {
        // The trace is stored before delegating, because the default handler usually ends the
        // process.
        saveTrace(e)
        defaultHandler?.uncaughtException(t, e)
    }

    /** Returns the stored crash trace (or "") and removes it from storage. */
    fun getSaveTrace(): String {
        // Without init, sharedPreferences is null and this returns an empty string.
        val trace = sharedPreferences?.getString(KEY_CRASH, "") ?: ""
        sharedPreferences?.edit()?.remove(KEY_CRASH)?.apply()
        return trace
    }

    private fun saveTrace(e: Throwable) {
        sharedPreferences?.edit()?.putString(KEY_CRASH, trace(e))?.commit()
    }

    /**
     * Returns an empty string if printing the stack trace fails.
     */
    private fun trace(e: Throwable): String {
        return try {
            val stringWriter = StringWriter()
            val printWriter = PrintWriter(stringWriter)
            e.printStackTrace(printWriter)
            val s = stringWriter.toString()
            printWriter.close()
            s
        } catch (ex: Exception) {
            ""
        }
    }

    companion object {
        private val instance = CrashHandler()

        fun getInstance(): CrashHandler {
            return instance
        }

        const val KEY_CRASH = "KEY_CRASH"
    }
}
