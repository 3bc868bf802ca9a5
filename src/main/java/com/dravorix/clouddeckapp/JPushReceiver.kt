/*
 * Receives JPush SDK callbacks and forwards the message and notification payloads to the React
 * layer as broadcasts. Each forwarding callback copies the message fields into a React
 * `WritableMap`, and `sendEvent` turns that map into a `Bundle` sent with `ACTION_JPUSH_EVENT`.
 * Opening a notification also brings up the launch activity, clears the app badge and cancels the
 * notifications before sending its event. `clearAppBadge` is static so `MainActivity` can also
 * call it whenever it resumes.
 */
package com.dravorix.clouddeckapp

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import cn.jpush.android.api.CustomMessage
import cn.jpush.android.api.JPushMessage
import cn.jpush.android.api.NotificationMessage
import cn.jpush.android.service.JPushMessageReceiver
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap

class JPushReceiver : JPushMessageReceiver() {
    companion object {
        private const val TAG = "JPushReceiver"
        /**
         * These event names travel in `EXTRA_EVENT_TYPE`, so whatever receives the broadcast must
         * compare against these exact strings.
         */
        const val EVENT_CUSTOM_MESSAGE_RECEIVED = "customMessageReceived"
        const val EVENT_NOTIFICATION_RECEIVED = "notificationReceived"
        const val EVENT_NOTIFICATION_OPENED = "notificationOpened"

        // 使用广播传递事件的 action 和 extra key
        const val ACTION_JPUSH_EVENT = "com.dravorix.clouddeckapp.JPUSH_EVENT"
        const val EXTRA_EVENT_TYPE = "eventType"
        /**
         * Holds the `Bundle` built by `Arguments.toBundle` from the `WritableMap`, not the map
         * itself.
         */
        const val EXTRA_EVENT_DATA = "eventData"

        /**
         * 清除应用角标（华为、荣耀）
         */
        @JvmStatic
        fun clearAppBadge(context: Context) {
            // Each badge method below has its own catch, so one failing never skips the next; this
            // outer catch only covers what escapes them, such as the launch-intent lookup.
            try {
                // 获取启动 Activity 的类名
                val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)
                // If the package has no launch intent, the class name falls back to an empty
                // string and is still passed to every method below.
                val className = intent?.component?.className ?: ""
                Log.d(TAG, "清空角标: packageName=${context.packageName}, className=$className")

                // 方式1：华为 ContentResolver
                try {
                    // A badge number of 0 asks the launcher to clear the badge for this package
                    // and launch class.
                    val bundle = Bundle()
                    bundle.putString("package", context.packageName)
                    bundle.putString("class", className)
                    bundle.putInt("badgenumber", 0)
                    // On a device without this provider, the call throws; that is only logged as a
                    // warning and the next method still runs.
                    context.contentResolver.call(
                        Uri.parse("content://com.huawei.android.launcher.settings/badge/"),
                        "change_badge",
                        null,
                        bundle
                    )
                    Log.d(TAG, "已通过 ContentResolver 清空华为角标")
                } catch (e: Exception) {
                    Log.w(TAG, "华为 ContentResolver 方式失败，将尝试其他方式: ${e.message}")
                }

                // 方式2：荣耀 ContentResolver
                try {
                    // Same request sent to the second launcher provider; it runs whether or not
                    // the first one succeeded, so both may apply.
                    val bundle = Bundle()
                    bundle.putString("package", context.packageName)
                    bundle.putString("class", className)
                    bundle.putInt("badgenumber", 0)
                    context.contentResolver.call(
                        Uri.parse("content://com.hihonor.android.launcher.settings/badge/"),
                        "change_badge",
                        null,
                        bundle
                    )
                    Log.d(TAG, "已通过 ContentResolver 清空荣耀角标")
                } catch (e: Exception) {
                    Log.w(TAG, "荣耀 ContentResolver 方式失败: ${e.message}")
                }

                // 方式3：广播方式（作为兜底）
                try {
                    // 华为广播
                    Intent("com.huawei.android.launcher.action.CHANGE_BADGE").apply {
                        // The broadcasts go out even when a provider call already worked; a
                        // broadcast with no matching receiver reaches no one and raises no error.
                        putExtra("badge_count", 0)
                        putExtra("badge_count_package_name", context.packageName)
                        putExtra("badge_count_class_name", className)
                        context.sendBroadcast(this)
                    }
                    // 荣耀广播
                    Intent("com.hihonor.android.launcher.action.CHANGE_BADGE").apply {
                        putExtra("badge_count", 0)
                        putExtra("badge_count_package_name", context.packageName)
                        putExtra("badge_count_class_name", className)
                        context.sendBroadcast(this)
                    }
                    Log.d(TAG, "已发送华为/荣耀角标清空广播（兜底）")
                } catch (e: Exception) {
                    Log.w(TAG, "广播方式清空角标失败: ${e.message}")
                }

            } catch (e: Exception) {
                Log.e(TAG, "清空角标失败", e)
            }
        }
    }

    /**
     * Custom messages show no notification here; they are forwarded with the same keys as
     * notifications, except there is no `notificationId`.
     */
    override fun onMessage(context: Context, customMessage: CustomMessage) {
        Log.d(TAG, "收到自定义消息: ${customMessage.messageId}")

        val eventData = Arguments.createMap().apply {
            putString("messageId", customMessage.messageId)
            putString("content", customMessage.message)
            putString("title", customMessage.title)
            putString("extras", customMessage.extra)
        }

        sendEvent(EVENT_CUSTOM_MESSAGE_RECEIVED, eventData)
    }

    /**
     * Only forwards the arrival to React; it does not touch the badge or the notification shade.
     */
    override fun onNotifyMessageArrived(context: Context, notificationMessage: NotificationMessage) {
        Log.d(TAG, "收到通知: ${notificationMessage.msgId}")

        val eventData = Arguments.createMap().apply {
            putString("messageId", notificationMessage.msgId)
            putString("content", notificationMessage.notificationContent)
            putString("title", notificationMessage.notificationTitle)
            putString("extras", notificationMessage.notificationExtras)
            putInt("notificationId", notificationMessage.notificationId)
        }

        sendEvent(EVENT_NOTIFICATION_RECEIVED, eventData)
    }

    /**
     * Steps run in this order: start the launch activity, clear the badge, cancel all
     * notifications, then send the event to React.
     */
    override fun onNotifyMessageOpened(context: Context, notificationMessage: NotificationMessage) {
        Log.d(TAG, "通知被点击: msgId=${notificationMessage.msgId}, title=${notificationMessage.notificationTitle}")

        // 先启动主 Activity
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)
        if (intent != null) {
            // The context here is not an Activity, so starting an activity from it needs
            // `FLAG_ACTIVITY_NEW_TASK`, or the start throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // If the start fails it is only logged, and badge clearing and the React event still
            // happen.
            try {
                context.startActivity(intent)
                Log.d(TAG, "已启动主 Activity")
            } catch (e: Exception) {
                Log.e(TAG, "启动主 Activity 失败", e)
            }
        } else {
            Log.e(TAG, "无法获取启动 Intent，packageName=${context.packageName}")
        }

        // 清空应用角标
        clearAppBadge(context)

        // 清空通知栏所有通知
        clearAllNotifications(context)

        // 发送事件给 React
        val eventData = Arguments.createMap().apply {
            putString("messageId", notificationMessage.msgId)
            putString("content", notificationMessage.notificationContent)
            putString("title", notificationMessage.notificationTitle)
            putString("extras", notificationMessage.notificationExtras)
            putInt("notificationId", notificationMessage.notificationId)
        }

        sendEvent(EVENT_NOTIFICATION_OPENED, eventData)
    }

    /**
     * Alias results are only logged; no event reaches React.
     */
    override fun onAliasOperatorResult(context: Context, jPushMessage: JPushMessage) {
        Log.d(TAG, "别名操作结果: alias=${jPushMessage.alias}, code=${jPushMessage.errorCode}")
    }

    /**
     * Tag results are likewise only logged, along with their error code.
     */
    override fun onTagOperatorResult(context: Context, jPushMessage: JPushMessage) {
        Log.d(TAG, "标签操作结果: tags=${jPushMessage.tags}, code=${jPushMessage.errorCode}")
    }

    /**
     * An `Intent` cannot carry a `WritableMap`, so the map is converted to a `Bundle` first.
     */
    private fun sendEvent(eventType: String, data: WritableMap) {
        // 通过广播发送事件
        val intent = Intent(ACTION_JPUSH_EVENT).apply {
            putExtra(EXTRA_EVENT_TYPE, eventType)
            putExtra(EXTRA_EVENT_DATA, Arguments.toBundle(data))
            // Limits delivery to receivers in this app's package.
            setPackage("com.dravorix.clouddeckapp")
        }
        // Sent through `JPushModule.sharedContext` rather than the callback's context; while that
        // is null, the safe call skips sending and the event is dropped without any log.
        JPushModule.sharedContext?.sendBroadcast(intent)
    }

    /**
     * 清空通知栏所有通知
     */
    private fun clearAllNotifications(context: Context) {
        try {
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Removes every notification this app has posted, not just the one that was tapped.
            notificationManager.cancelAll()
            Log.d(TAG, "已清空通知栏所有通知")
        } catch (e: Exception) {
            Log.e(TAG, "清空通知栏失败", e)
        }
    }
}
