/*
 * Stand-in for the JPush client SDK's JPushMessageReceiver. A push, or an SDK answer, is the
 * broadcast ACTION_RECEIVE_MESSAGE sent to this app's manifest-registered receiver, with extras:
 *   type                  message | notification_arrived | notification_opened | alias_result | tag_result
 *   msgId, title, content, extras   (pushes; notifications also notificationId, an int)
 *   alias, tags (string array list), sequence, errorCode (int)   (alias and tag results)
 * onReceive turns it into the SDK's message object and calls the matching callback.
 */
package cn.jpush.android.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import cn.jpush.android.api.CustomMessage
import cn.jpush.android.api.JPushMessage
import cn.jpush.android.api.NotificationMessage

open class JPushMessageReceiver : BroadcastReceiver() {
    companion object {
        const val ACTION_RECEIVE_MESSAGE = "cn.jpush.android.intent.RECEIVE_MESSAGE"
        const val EXTRA_TYPE = "type"
        const val TYPE_MESSAGE = "message"
        const val TYPE_NOTIFICATION_ARRIVED = "notification_arrived"
        const val TYPE_NOTIFICATION_OPENED = "notification_opened"
        const val TYPE_ALIAS_RESULT = "alias_result"
        const val TYPE_TAG_RESULT = "tag_result"
    }

    override fun onReceive(context: Context, intent: Intent) {
        val notification = NotificationMessage(
            intent.getStringExtra("msgId"),
            intent.getStringExtra("content"),
            intent.getStringExtra("title"),
            intent.getStringExtra("extras"),
            intent.getIntExtra("notificationId", 0),
        )
        val result = JPushMessage(
            intent.getStringExtra("alias"),
            intent.getStringArrayListExtra("tags")?.toSet(),
            intent.getIntExtra("sequence", 0),
            intent.getIntExtra("errorCode", 0),
        )
        when (intent.getStringExtra(EXTRA_TYPE)) {
            TYPE_MESSAGE -> onMessage(context, CustomMessage(notification.msgId, notification.notificationContent,
                notification.notificationTitle, notification.notificationExtras))
            TYPE_NOTIFICATION_ARRIVED -> onNotifyMessageArrived(context, notification)
            TYPE_NOTIFICATION_OPENED -> onNotifyMessageOpened(context, notification)
            TYPE_ALIAS_RESULT -> onAliasOperatorResult(context, result)
            TYPE_TAG_RESULT -> onTagOperatorResult(context, result)
        }
    }

    open fun onMessage(context: Context, customMessage: CustomMessage) {}
    open fun onNotifyMessageArrived(context: Context, notificationMessage: NotificationMessage) {}
    open fun onNotifyMessageOpened(context: Context, notificationMessage: NotificationMessage) {}
    open fun onAliasOperatorResult(context: Context, jPushMessage: JPushMessage) {}
    open fun onTagOperatorResult(context: Context, jPushMessage: JPushMessage) {}
}
