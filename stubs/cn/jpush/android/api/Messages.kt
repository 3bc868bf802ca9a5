/*
 * Stand-in for the JPush client SDK's message types, with the fields the app reads.
 */
package cn.jpush.android.api

class CustomMessage(val messageId: String?, val message: String?, val title: String?, val extra: String?)

class NotificationMessage(
    val msgId: String?,
    val notificationContent: String?,
    val notificationTitle: String?,
    val notificationExtras: String?,
    val notificationId: Int,
)

class JPushMessage(val alias: String?, val tags: Set<String>?, val sequence: Int, val errorCode: Int)
