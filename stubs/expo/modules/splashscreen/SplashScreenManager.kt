/*
 * Stand-in for Expo's SplashScreenManager. No splash view is drawn here; registering only logs.
 */
package expo.modules.splashscreen

import android.app.Activity
import android.util.Log

object SplashScreenManager {
    fun registerOnActivity(activity: Activity) {
        Log.i("SplashScreenManager", "splash screen registered on ${activity.javaClass.simpleName}")
    }
}
