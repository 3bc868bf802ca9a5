/*
 * Hosts the React Native "main" component inside an Expo delegate wrapper. It registers the splash
 * screen before creation, and it clears the launcher badge through `JPushReceiver.clearAppBadge`
 * each time it resumes. On API 30 and below it also changes back-press handling.
 */
package com.dravorix.clouddeckapp

import android.os.Build
import android.os.Bundle
import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import com.facebook.react.defaults.DefaultReactActivityDelegate
import expo.modules.ReactActivityDelegateWrapper
import expo.modules.splashscreen.SplashScreenManager

class MainActivity : ReactActivity() {

  override fun onCreate(savedInstanceState: Bundle?) {
    // Splash registration must happen before `super.onCreate` so the splash is attached before
    // React starts loading.
    SplashScreenManager.registerOnActivity(this)
    // Passing null instead of `savedInstanceState` discards restored state, so a recreated
    // activity starts fresh.
    super.onCreate(null)
  }

  /**
   * Returns the name of the main component registered from JavaScript. This is used to schedule
   * rendering of the component.
   */
  override fun getMainComponentName(): String = "main"

  override fun onResume() {
    // Clearing the badge on every resume covers the app being opened from the launcher, not only
    // from a notification tap.
    super.onResume()
    // 清空应用角标
    JPushReceiver.clearAppBadge(this)
  }

  /**
   * Returns the instance of the [ReactActivityDelegate]. We use [DefaultReactActivityDelegate]
   * with the fabric flag from [DefaultNewArchitectureEntryPoint].
   */
  override fun createReactActivityDelegate(): ReactActivityDelegate =
      ReactActivityDelegateWrapper(
          this,
          false,
          object : DefaultReactActivityDelegate(
              this,
              mainComponentName,
              DefaultNewArchitectureEntryPoint.fabricEnabled
          ){})

  /**
   * Align the back button behavior with Android S
   * where moving root activities to background instead of finishing activities.
   */
  override fun invokeDefaultOnBackPressed() {
      // `R` is API 30, so this branch covers Android 11 and earlier.
      if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
          if (!moveTaskToBack(false)) {
              // For non-root activities, use the default implementation to finish them.
              super.invokeDefaultOnBackPressed()
          }
          // Returning here keeps a root activity from also being finished by the default handler
          // after its task was moved back.
          return
      }

      // Use the default back button implementation on Android S and later.
      super.invokeDefaultOnBackPressed()
  }
}
