/*
 * Stand-in for React Native's ReactActivityDelegate. With no JavaScript engine, loading the app
 * means building the ReactApplicationContext over the application and the native modules of every
 * package of its ReactNativeHost; they are invalidated when the activity is destroyed.
 */
package com.facebook.react

import android.app.Activity
import android.os.Bundle
import android.util.Log
import com.facebook.react.bridge.ReactApplicationContext

open class ReactActivityDelegate(private val activity: Activity?, val mainComponentName: String?) {

    private var reactContext: ReactApplicationContext? = null

    open fun onCreate(savedInstanceState: Bundle?) {
        val application = activity!!.application
        val context = ReactApplicationContext(application)
        reactContext = context
        context.nativeModules = (application as ReactApplication).reactNativeHost.getPackages()
            .flatMap { it.createNativeModules(context) }
        Log.i("ReactActivityDelegate", "loadApp $mainComponentName with modules ${context.nativeModules.map { it.getName() }}")
    }

    open fun onResume() {}

    open fun onDestroy() {
        reactContext?.nativeModules?.forEach { it.invalidate() }
    }

    /** No JS back handler runs here, so the press goes straight to the activity's default. */
    open fun onBackPressed(): Boolean {
        (activity as ReactActivity).invokeDefaultOnBackPressed()
        return true
    }
}
