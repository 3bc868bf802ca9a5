/*
 * Stand-in for React Native's DefaultReactActivityDelegate and DefaultNewArchitectureEntryPoint.
 * The new architecture (Fabric) is never loaded here, so fabricEnabled stays false.
 */
package com.facebook.react.defaults

import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate

open class DefaultReactActivityDelegate(
    activity: ReactActivity,
    mainComponentName: String,
    val fabricEnabled: Boolean = false,
) : ReactActivityDelegate(activity, mainComponentName)

object DefaultNewArchitectureEntryPoint {
    val fabricEnabled: Boolean = false
}
