/*
 * The application: its React Native host lists the packages whose native modules the React
 * context gets, JPushPackage among them.
 */
package com.dravorix.clouddeckapp

import android.app.Application
import com.facebook.react.ReactApplication
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage

class MainApplication : Application(), ReactApplication {

  override val reactNativeHost: ReactNativeHost =
      object : ReactNativeHost(this) {
        override fun getPackages(): List<ReactPackage> = listOf(JPushPackage())
      }
}
