/*
 * Stand-in for React Native's WritableMap and Arguments: a JS object built on the native side, and
 * its conversion from and to a Bundle (strings, ints, doubles, booleans and nested maps).
 */
package com.facebook.react.bridge

import android.os.Bundle

class WritableMap : LinkedHashMap<String, Any?>() {
    fun putString(key: String, value: String?) = set(key, value)
    fun putInt(key: String, value: Int) = set(key, value)
}

object Arguments {
    @JvmStatic
    fun createMap() = WritableMap()

    @JvmStatic
    fun fromBundle(bundle: Bundle): WritableMap = createMap().apply {
        for (key in bundle.keySet()) {
            @Suppress("DEPRECATION")
            val value = bundle.get(key)
            set(key, if (value is Bundle) fromBundle(value) else value)
        }
    }

    @JvmStatic
    fun toBundle(map: WritableMap): Bundle = Bundle().apply {
        for ((key, value) in map) {
            when (value) {
                is WritableMap -> putBundle(key, toBundle(value))
                is Int -> putInt(key, value)
                is Double -> putDouble(key, value)
                is Boolean -> putBoolean(key, value)
                else -> putString(key, value as String?)
            }
        }
    }
}
