/*
 * Bridges React Native JavaScript to the JPush SDK and to local notifications. Building the module
 * stores its context in the companion and registers an in-app broadcast receiver. Each broadcast
 * that carries an eventType string and an optional eventData Bundle is forwarded to JS through the
 * device event emitter. JS calls init, alias, tag and registration-ID methods, which answer
 * through promises. sendLocalNotification creates the message channel if needed and posts a
 * notification that opens a deep link. invalidate unregisters the receiver.
 */
package com.dravorix.clouddeckapp

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

import cn.jpush.android.api.JPushInterface

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.huawei.agconnect.AGConnectInstance
import com.huawei.agconnect.AGConnectOptionsBuilder

import java.security.MessageDigest

/**
 * Construction has side effects: it overwrites the shared static context and registers the event
 * receiver, so the latest instance's context wins.
 */
class JPushModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

    // BroadcastReceiver 引用
    private var eventReceiver: BroadcastReceiver? = null
    
    init {
        // 初始化时保存上下文引用
        sharedContext = reactContext
        // 注册事件监听器
        registerEventReceiver()
    }

    override fun getName(): String {
        // JS looks the module up under this exact name, so renaming it breaks every JS caller.
        return "JPushModule"
    }

    companion object {
        private const val TAG = "JPushModule"
        private const val MESSAGE_CHANNEL_ID = "message_notification"
        
        // 静态上下文引用，用于从其他地方获取
        var sharedContext: ReactApplicationContext? = null
    }

    @ReactMethod
    fun init() {
        // JPush SDK 初始化
        JPushInterface.init(reactApplicationContext)
        Log.d(TAG, "JPush SDK 初始化完成")
        // Diagnostics run right after init, so the logged registration ID can still be empty if
        // registration has not finished yet.
        logHmsPushDiagnostics()
    }

    /**
     * 手动初始化 AGConnect
     */
    @ReactMethod
    fun initAGConnect() {
        try {
            val assetManager = reactApplicationContext.assets
            // If the asset is missing, open throws and the catch only logs it; this method has no
            // promise, so JS gets no failure signal.
            val inputStream = assetManager.open("agconnect-services.json")
            val builder = AGConnectOptionsBuilder()
                .setInputStream(inputStream)
            AGConnectInstance.initialize(reactApplicationContext, builder)
            // The stream is closed only after initialize has been given the builder, so initialize
            // must read it before this line.
            inputStream.close()
            // Reading client/app_id back from the initialized instance confirms that the options
            // were actually loaded.
            Log.d(TAG, "AGConnect 手动初始化成功，app_id=${AGConnectInstance.getInstance().options.getString("client/app_id")}")
        } catch (e: Exception) {
            Log.e(TAG, "AGConnect 手动初始化失败", e)
        }
    }

    private fun logHmsPushDiagnostics() {
        try {
            val packageManager = reactApplicationContext.packageManager
            // getPackageInfo throws NameNotFoundException for an absent package, and that
            // exception is mapped to false.
            val hasHmsCore = try {
                packageManager.getPackageInfo("com.huawei.hwid", 0)
                true
            } catch (_: PackageManager.NameNotFoundException) {
                false
            }
            Log.d(TAG, "HMS Push 诊断 - HMS Core 已安装: $hasHmsCore")

            val signatures = packageManager.getPackageInfo(
                reactApplicationContext.packageName,
                PackageManager.GET_SIGNATURES,
            ).signatures
            // Each signing certificate is hashed on its own; if signatures is null, nothing is
            // logged.
            signatures?.forEach { signature ->
                val digest = MessageDigest.getInstance("SHA-256")
                digest.update(signature.toByteArray())
                // Each byte becomes two uppercase hex digits joined by colons; for example, bytes
                // 0x0A and 0xFF yield "0A:FF".
                val hash = digest.digest().joinToString(":") { "%02X".format(it) }
                Log.d(TAG, "HMS Push 诊断 - 应用签名 SHA256 指纹: $hash")
            }

            val registrationId = JPushInterface.getRegistrationID(reactApplicationContext)
            // Only null is replaced by the message; an empty ID is logged as an empty string.
            Log.d(TAG, "HMS Push 诊断 - Registration ID: ${registrationId ?: "未获取（HMS Push token 注册可能失败）"}")
        } catch (e: Exception) {
            Log.e(TAG, "HMS Push 诊断失败", e)
        }
    }

    // 设置调试模式
    @ReactMethod
    fun setDebugMode(enable: Boolean) {
        JPushInterface.setDebugMode(enable)
    }

    // 获取 SDK 与服务器的长连接状态
    @ReactMethod
    fun getConnectionState(promise: Promise) {
        try {
            val isConnected = JPushInterface.getConnectionState(reactApplicationContext)
            Log.d(TAG, "JPush 长连接状态: ${if (isConnected) "已连接" else "未连接"}")
            promise.resolve(isConnected)
        } catch (e: Exception) {
            Log.e(TAG, "获取长连接状态失败", e)
            promise.reject("GET_CONNECTION_STATE_ERROR", e.message)
        }
    }

    // 获取 Registration ID
    @ReactMethod
    fun getRegistrationID(promise: Promise) {
        try {
            val registrationID = JPushInterface.getRegistrationID(reactApplicationContext)
            // Null and empty both count as "not yet registered", so JS gets a rejection instead of
            // an unusable empty ID.
            if (registrationID.isNullOrEmpty()) {
                promise.reject("NO_REGISTRATION_ID", "Registration ID 尚未获取")
            } else {
                promise.resolve(registrationID)
            }
        } catch (e: Exception) {
            promise.reject("GET_REGISTRATION_ID_ERROR", e.message)
        }
    }

    // 设置 Alias（别名）
    @ReactMethod
    fun setAlias(alias: String, promise: Promise) {
        try {
            // Sequence 0 is used for every alias and tag call. The promise resolves once the call
            // returns without throwing; any later SDK result is not awaited here.
            JPushInterface.setAlias(reactApplicationContext, 0, alias)
            promise.resolve(null)
        } catch (e: Exception) {
            promise.reject("SET_ALIAS_ERROR", e.message)
        }
    }

    // 删除 Alias
    @ReactMethod
    fun deleteAlias(promise: Promise) {
        try {
            JPushInterface.deleteAlias(reactApplicationContext, 0)
            promise.resolve(null)
        } catch (e: Exception) {
            promise.reject("DELETE_ALIAS_ERROR", e.message)
        }
    }

    // 设置 Tags（标签）
    @ReactMethod
    fun setTags(tags: ReadableArray, promise: Promise) {
        try {
            val tagSet = mutableSetOf<String>()
            for (i in 0 until tags.size()) {
                // The set drops duplicates; for example, ["a","a","b"] becomes {"a","b"}. A
                // failure while reading an element ends in SET_TAGS_ERROR.
                tagSet.add(tags.getString(i))
            }
            JPushInterface.setTags(reactApplicationContext, 0, tagSet)
            promise.resolve(null)
        } catch (e: Exception) {
            promise.reject("SET_TAGS_ERROR", e.message)
        }
    }

    /**
     * 发送本地通知
     *
     * @param title 通知标题
     * @param content 通知内容
     * @param channelId 频道ID (uid)
     * @param channelType 频道类型
     * @param notificationId 通知ID
     */
    @ReactMethod
    fun sendLocalNotification(
        title: String,
        content: String,
        channelId: String,
        channelType: Int,
        notificationId: Int,
        promise: Promise
    ) {
        try {
            val context = reactApplicationContext
            // On Android O and later, a notification posted to a channel that does not exist is
            // not shown, so the channel is created first.
            ensureMessageNotificationChannel(context)

            // The title goes into the query string, so it is encoded; for example, "A&B" becomes
            // "A%26B" and cannot split the query.
            val encodedName = Uri.encode(title)
            val deepLinkUri =
                "myapp:///message/detail?uid=$channelId&channelType=$channelType&name=$encodedName"
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(deepLinkUri)).apply {
                // Restricting the intent to this package keeps the deep link from resolving to
                // another app's activity.
                setPackage(context.packageName)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }
            // notificationId doubles as the request code. With FLAG_UPDATE_CURRENT, an equal
            // intent reuses and updates the pending intent. FLAG_IMMUTABLE is required from
            // Android 12.
            val pendingIntent = PendingIntent.getActivity(
                context,
                notificationId,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

            // Below O the channel ID is ignored, and the priority, vibration and defaults set here
            // apply instead. From O on, the channel's settings decide.
            val notification = NotificationCompat.Builder(context, MESSAGE_CHANNEL_ID)
                .setSmallIcon(context.applicationInfo.icon)
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setVibrate(longArrayOf(0, 200, 100, 200))
                .setDefaults(NotificationCompat.DEFAULT_SOUND or NotificationCompat.DEFAULT_VIBRATE)
                .setContentIntent(pendingIntent)
                .build()

            // Posting again with the same notificationId replaces the shown notification instead
            // of adding a second one.
            NotificationManagerCompat.from(context).notify(notificationId, notification)
            Log.d(TAG, "本地通知已发送: title=$title, channelId=$channelId, id=$notificationId")
            promise.resolve(null)
        } catch (e: Exception) {
            Log.e(TAG, "发送本地通知失败", e)
            promise.reject("SEND_LOCAL_NOTIFICATION_ERROR", e.message)
        }
    }

    private fun ensureMessageNotificationChannel(context: Context) {
        // Notification channels exist only from API 26, so older versions skip this step.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return
        }
        val manager = context.getSystemService(NotificationManager::class.java) ?: return
        // Once a channel exists, the system keeps its settings, so changing the values below has
        // no effect where the channel was already created.
        if (manager.getNotificationChannel(MESSAGE_CHANNEL_ID) != null) {
            return
        }
        val channel = NotificationChannel(
            MESSAGE_CHANNEL_ID,
            "消息通知",
            NotificationManager.IMPORTANCE_HIGH
        ).apply {
            description = "收到新消息时显示通知"
            enableLights(true)
            enableVibration(true)
        }
        manager.createNotificationChannel(channel)
    }

    // 注册事件广播接收器
    private fun registerEventReceiver() {
        // Calling this again is harmless because the existing receiver is kept.
        if (eventReceiver != null) return

        eventReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                // Broadcasts without an intent or without an eventType extra are dropped silently.
                if (intent == null) return

                val eventType = intent.getStringExtra(JPushReceiver.EXTRA_EVENT_TYPE)
                if (eventType == null) return

                // 从 Bundle 重建 WritableMap
                val eventDataBundle = intent.getBundleExtra(JPushReceiver.EXTRA_EVENT_DATA)
                val eventData = if (eventDataBundle != null) {
                    Arguments.fromBundle(eventDataBundle)
                } else {
                    // An empty map is sent when no bundle is attached, so JS listeners always
                    // receive an object.
                    Arguments.createMap()
                }

                sendEventToJS(eventType, eventData)
            }
        }

        // Senders must use exactly this action string. With RECEIVER_NOT_EXPORTED, only broadcasts
        // from this app are delivered.
        val intentFilter = IntentFilter(JPushReceiver.ACTION_JPUSH_EVENT)
        // 仅接收本应用内部的广播（各 Android 版本均不导出）
        ContextCompat.registerReceiver(
            reactApplicationContext,
            eventReceiver,
            intentFilter,
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
    }

    // 向 JS 发送事件
    private fun sendEventToJS(eventName: String, data: WritableMap) {
        try {
            // Any exception from getJSModule or emit is caught and logged, and that event is then
            // dropped.
            reactApplicationContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
                .emit(eventName, data)
        } catch (e: Exception) {
            Log.e(TAG, "发送事件到 JS 失败: $eventName", e)
        }
    }

    // 在模块销毁时取消注册接收器
    override fun invalidate() {
        eventReceiver?.let {
            try {
                // unregisterReceiver throws if the receiver is not registered; that case is caught
                // and only logged.
                reactApplicationContext.unregisterReceiver(it)
            } catch (e: Exception) {
                Log.e(TAG, "注销广播接收器失败", e)
            }
        }
        // The field is reset even when unregistering failed, so a later registerEventReceiver
        // would register a fresh receiver.
        eventReceiver = null
    }
}
