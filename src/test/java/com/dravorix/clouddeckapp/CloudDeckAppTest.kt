/*
 * Runs the app under Robolectric and checks JPushModule and JPushReceiver by what they leave
 * behind. Each test starts MainActivity and takes the JPushModule that startup placed on
 * JPushModule.sharedContext. JS events are read as ReactNativeJS log lines written by the
 * getJSModule proxy. Pushes and SDK answers are ACTION_RECEIVE_MESSAGE broadcasts, which reach
 * receivers only when idle() drains the main looper. Badge broadcasts and notifications are read
 * from the shadow application and NotificationManager, and because these records build up during a
 * test, some tests clear them before the step they count.
 */
package com.dravorix.clouddeckapp

import android.app.Application
import android.app.NotificationManager
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.content.res.Resources
import android.os.Looper
import cn.jpush.android.api.JPushInterface
import cn.jpush.android.service.JPushMessageReceiver
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class CloudDeckAppTest {

    /**
     * Keeps only the last resolved value and the last reject code, dropping the reject message;
     * later calls overwrite, so one instance can be reused and read after each step.
     */
    private class Result : Promise {
        var value: Any? = null
        var code: String? = null
        override fun resolve(value: Any?) { this.value = value }
        override fun reject(code: String, message: String?) { this.code = code }
    }

    /**
     * Looked up on each access, so it always returns the running test's application.
     */
    private val app: Application get() = RuntimeEnvironment.getApplication()
    /**
     * Only built here; startApp's setup() runs create, start, resume and the rest.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java)
    private lateinit var module: JPushModule

    @Before
    fun startApp() {
        activity.setup()
        // Expects startup to have set sharedContext to a context whose native modules include a
        // JPushModule; either !! fails the test otherwise.
        module = JPushModule.sharedContext!!.getNativeModule(JPushModule::class.java)!!
    }

    /**
     * Sent broadcasts reach receivers only when the main looper runs its queued tasks.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * ShadowLog keeps every entry since the test began, so results include earlier steps.
     */
    private fun logs(tag: String) = ShadowLog.getLogsForTag(tag).map { it.msg }

    private fun jsEvents() = logs("ReactNativeJS")

    /**
     * The event name is matched as a prefix and each field as a substring; the data map prints
     * like {messageId=m1, ...}, so "messageId=m1" matches.
     */
    private fun assertEvent(log: String, name: String, vararg fields: String) {
        assertTrue(log, log.startsWith("RCTDeviceEventEmitter.emit($name, {"))
        fields.forEach { assertTrue(log, it in log) }
    }

    /**
     * Any action ending in CHANGE_BADGE counts, so both launcher variants do; orEmpty covers
     * intents without an action.
     */
    private fun badgeBroadcasts() = shadowOf(app).broadcastIntents.filter { it.action.orEmpty().endsWith("CHANGE_BADGE") }

    /**
     * Limited to this package, then idled, so the receiver has run before the caller asserts.
     */
    private fun push(type: String, extras: Intent.() -> Unit = {}) {
        app.sendBroadcast(Intent(JPushMessageReceiver.ACTION_RECEIVE_MESSAGE).setPackage(app.packageName)
            .putExtra(JPushMessageReceiver.EXTRA_TYPE, type).apply(extras))
        idle()
    }

    @Test
    fun startCreatesModuleThroughPackageClearsBadgeAndBackPressFinishes() {
        assertTrue(logs("SplashScreenManager").single().contains("MainActivity"))
        assertEquals(listOf("loadApp main with modules [JPushModule]"), logs("ReactActivityDelegate"))
        // Two matches are what one JPushReceiver.clearAppBadge call sends, as the clear-badge test
        // shows.
        assertEquals(2, badgeBroadcasts().size)
        // ReactActivityDelegate has no JS back handler and calls the activity's default back
        // handling, which finishes it.
        activity.get().onBackPressed()
        assertTrue(activity.get().isFinishing)
    }

    @Test
    fun initRegistersAndLogsHmsDiagnostics() {
        // A fixed signing certificate makes the fingerprint line the same on every run.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).signatures =
            arrayOf(Signature(byteArrayOf(1, 2, 3)))
        module.init()
        val diagnostics = logs("JPushModule")
        assertTrue("HMS Push 诊断 - HMS Core 已安装: false" in diagnostics)
        assertTrue("HMS Push 诊断 - 应用签名 SHA256 指纹: 03:90:58:C6:F2:C0:CB:49:2C:53:3B:0A:4D:14:EF:77:CC:0F:78:AB:CC:CE:D5:28:7D:84:A1:A2:01:1C:FB:81" in diagnostics)
        assertTrue("HMS Push 诊断 - Registration ID: ${JPushInterface.getRegistrationID(app)}" in diagnostics)

        // Installing a package with this name flips the installed check on the next init.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.huawei.hwid" })
        module.init()
        assertTrue("HMS Push 诊断 - HMS Core 已安装: true" in logs("JPushModule"))
    }

    @Test
    fun initAGConnectReadsAppIdAndSurvivesMissingAsset() {
        module.initAGConnect()
        assertTrue("AGConnect 手动初始化成功，app_id=100000001" in logs("JPushModule"))

        // System assets lack the app's own asset files, so the module's read fails and must be
        // logged, not thrown.
        val noAssets = object : ContextWrapper(app) {
            override fun getAssets() = Resources.getSystem().assets
        }
        // Built outside the package list, so the shared module is left untouched.
        JPushModule(ReactApplicationContext(noAssets)).initAGConnect()
        assertTrue("AGConnect 手动初始化失败" in logs("JPushModule"))
    }

    @Test
    fun connectionStateAndRegistrationIdFollowInit() {
        val state = Result()
        val id = Result()
        // Before init, JPushInterface reports no connection and an empty ID, which the module is
        // expected to reject as NO_REGISTRATION_ID.
        module.getConnectionState(state)
        module.getRegistrationID(id)
        assertEquals(false, state.value)
        assertEquals("NO_REGISTRATION_ID", id.code)

        // Debug mode makes init log its registration ID, which the last assertion compares with
        // the resolved one.
        module.setDebugMode(true)
        module.init()
        module.getConnectionState(state)
        module.getRegistrationID(id)
        assertEquals(true, state.value)
        assertTrue((id.value as String).isNotEmpty())
        assertTrue(logs("JPushInterface").single().endsWith(id.value as String))
    }

    @Test
    fun aliasAndTagResultsReachReceiver() {
        val result = Result()
        // Each answer is a broadcast delivered only at idle(), so the three results arrive
        // together, in call order.
        module.setAlias("user1", result)
        module.deleteAlias(result)
        // The duplicate "a" is expected to collapse, giving tags=[a, b].
        module.setTags(JavaOnlyArray("a", "a", "b"), result)
        idle()
        assertEquals(
            listOf("别名操作结果: alias=user1, code=0", "别名操作结果: alias=null, code=0", "标签操作结果: tags=[a, b], code=0"),
            logs("JPushReceiver").filter { "操作结果" in it },
        )

        // A null element makes JavaOnlyArray.getString's cast throw, which the module is expected
        // to report as SET_TAGS_ERROR.
        module.setTags(JavaOnlyArray("a", null), result)
        assertEquals("SET_TAGS_ERROR", result.code)
    }

    @Test
    fun localNotificationOpensDeepLink() {
        val result = Result()
        // Name "A&B", content, uid "42", channel type 1 and notification id 7, as the deep link
        // and getNotification(7) below show.
        module.sendLocalNotification("A&B", "hello", "42", 1, 7, result)
        assertNull(result.code)
        val manager = shadowOf(app.getSystemService(NotificationManager::class.java))
        val notification = manager.getNotification(7)
        assertEquals("message_notification", notification.channelId)
        assertTrue(manager.notificationChannels.any { it.id == "message_notification" })
        val intent = shadowOf(notification.contentIntent).savedIntent
        // The name's "&" is percent-encoded as %26, so it cannot split the query.
        assertEquals("myapp:///message/detail?uid=42&channelType=1&name=A%26B", intent.dataString)
        assertEquals(MainActivity::class.java.name, app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name)
    }

    @Test
    fun pushesReachJsAndOpeningLaunchesApp() {
        push("message") { putExtra("msgId", "m1"); putExtra("content", "c"); putExtra("title", "t"); putExtra("extras", "{}") }
        push("notification_arrived") { putExtra("msgId", "n1"); putExtra("notificationId", 3) }
        // Posts a notification so the opened push can be seen clearing all notifications.
        module.sendLocalNotification("t", "c", "1", 0, 9, Result())
        // Cleared so the launch and badge checks see only what the opened push causes.
        shadowOf(app).clearNextStartedActivities()
        shadowOf(app).clearBroadcastIntents()
        push("notification_opened") { putExtra("msgId", "n1"); putExtra("notificationId", 3) }

        // Exactly three events: the local notification emits none.
        val (custom, arrived, opened) = jsEvents().also { assertEquals(3, it.size) }
        assertEvent(custom, "customMessageReceived", "messageId=m1", "content=c", "title=t", "extras={}")
        assertEvent(arrived, "notificationReceived", "messageId=n1", "notificationId=3")
        assertEvent(opened, "notificationOpened", "messageId=n1", "notificationId=3")
        val launch = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, launch.component!!.className)
        // The launch starts outside an activity, so it needs a new task.
        assertTrue(launch.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        assertTrue(shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.isEmpty())
        // Opening also clears the badge: two broadcasts, one per launcher action.
        assertEquals(2, badgeBroadcasts().size)
    }

    @Test
    fun eventIsDroppedWhileSharedContextIsNull() {
        // The receiver still logs, but with no context it has nowhere to emit.
        JPushModule.sharedContext = null
        push("message") { putExtra("msgId", "m1") }
        assertTrue(logs("JPushReceiver").isNotEmpty())
        assertTrue(jsEvents().isEmpty())
    }

    @Test
    fun clearAppBadgeBroadcastsZeroForLaunchActivity() {
        shadowOf(app).clearBroadcastIntents()
        JPushReceiver.clearAppBadge(app)
        // Both launcher actions are expected, in this order.
        assertEquals(
            listOf("com.huawei.android.launcher.action.CHANGE_BADGE", "com.hihonor.android.launcher.action.CHANGE_BADGE"),
            badgeBroadcasts().map { it.action },
        )
        badgeBroadcasts().forEach {
            // The -1 default makes a missing extra fail instead of passing as 0.
            assertEquals(0, it.getIntExtra("badge_count", -1))
            assertEquals(app.packageName, it.getStringExtra("badge_count_package_name"))
            assertEquals(MainActivity::class.java.name, it.getStringExtra("badge_count_class_name"))
        }
    }

    @Test
    fun destroyingActivityUnregistersEventReceiver() {
        // Destroy runs the delegate's onDestroy, which invalidates the native modules; the module
        // is expected to unregister its ACTION_JPUSH_EVENT receiver there.
        activity.destroy()
        assertFalse(shadowOf(app).registeredReceivers.any { it.intentFilter.hasAction(JPushReceiver.ACTION_JPUSH_EVENT) })
        // The push still reaches the manifest receiver, but no JS event may follow.
        push("message") { putExtra("msgId", "m1") }
        assertTrue(jsEvents().isEmpty())
    }
}
