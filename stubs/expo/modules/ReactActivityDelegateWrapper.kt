/*
 * Stand-in for Expo's ReactActivityDelegateWrapper: hands every call on to the wrapped delegate
 * (Expo's lifecycle listeners are not part of this app).
 */
package expo.modules

import android.os.Bundle
import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate

class ReactActivityDelegateWrapper(
    activity: ReactActivity,
    val isNewArchitectureEnabled: Boolean,
    private val delegate: ReactActivityDelegate,
) : ReactActivityDelegate(activity, delegate.mainComponentName) {

    override fun onCreate(savedInstanceState: Bundle?) = delegate.onCreate(savedInstanceState)
    override fun onResume() = delegate.onResume()
    override fun onDestroy() = delegate.onDestroy()
    override fun onBackPressed() = delegate.onBackPressed()
}
