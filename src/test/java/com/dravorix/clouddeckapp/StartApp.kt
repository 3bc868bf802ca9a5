/*
 * Starts the app in its host, as Android would launch it: MainActivity under Robolectric (create,
 * start, resume), with the log printed on the console. The README's start command runs it.
 */
package com.dravorix.clouddeckapp

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        ShadowLog.stream = System.out
        Robolectric.buildActivity(MainActivity::class.java).create().start().resume()
    }
}
