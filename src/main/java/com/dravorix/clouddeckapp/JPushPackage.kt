/*
 * Registers JPushModule with React Native.
 */
package com.dravorix.clouddeckapp

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext

/**
 * Each call makes one new JPushModule bound to the given context; ReactActivityDelegate.onCreate
 * calls this for every package MainApplication's host lists.
 */
class JPushPackage : ReactPackage {
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
        listOf(JPushModule(reactContext))
}
