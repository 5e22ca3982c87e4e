/*
 * Flutter plugin that logs when it is attached to an engine and keeps that engine's application
 * context; detaching leaves the context in place.
 */
package com.melnotia.alive.alive_detected

import android.content.Context
import android.util.Log

import io.flutter.embedding.engine.plugins.FlutterPlugin

class AliveDetectedPlugin : FlutterPlugin {
    /**
     * Null until onAttachedToEngine sets it.
     */
    private var context: Context? = null

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        Log.d("AliveDetectedPlugin", "onAttachedToEngine")
        context = flutterPluginBinding.applicationContext
    }


    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {

    }
}
