/*
 * Stand-in for React Native's ReactApplicationContext: the app's context as native modules see it.
 * getJSModule hands out the JavaScript module interfaces; with no JavaScript engine here, each call
 * on them is written to the log (tag ReactNativeJS), which shows what JS would receive.
 * getNativeModule finds a module that the packages made for this context.
 */
package com.facebook.react.bridge

import android.content.Context
import android.content.ContextWrapper
import android.util.Log
import java.lang.reflect.Proxy

class ReactApplicationContext(base: Context) : ContextWrapper(base) {

    var nativeModules: List<NativeModule> = emptyList()

    fun <T : NativeModule> getNativeModule(moduleClass: Class<T>): T? =
        nativeModules.filterIsInstance(moduleClass).firstOrNull()

    fun <T> getJSModule(jsInterface: Class<T>): T =
        jsInterface.cast(Proxy.newProxyInstance(jsInterface.classLoader, arrayOf(jsInterface)) { _, method, args ->
            Log.i("ReactNativeJS", "${jsInterface.simpleName}.${method.name}(${args.orEmpty().joinToString()})")
            null
        })
}
