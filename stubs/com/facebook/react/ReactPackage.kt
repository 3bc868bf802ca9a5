/*
 * Stand-in for React Native's ReactPackage, ReactNativeHost and ReactApplication: the application
 * names its packages through its host, and each package makes its native modules.
 */
package com.facebook.react

import android.app.Application
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext

interface ReactPackage {
    fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule>
}

abstract class ReactNativeHost(val application: Application) {
    abstract fun getPackages(): List<ReactPackage>
}

interface ReactApplication {
    val reactNativeHost: ReactNativeHost
}
