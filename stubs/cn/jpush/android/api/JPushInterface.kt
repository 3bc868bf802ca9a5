/*
 * Stand-in for the JPush client SDK's JPushInterface. There is no push server here: init registers
 * this install under an ID made once and kept in the app's preferences, and the connection is up
 * from init on. Alias and tag calls keep their values there and answer, as the SDK does, with a
 * JPushMessage broadcast to the app's JPushMessageReceiver. Debug mode logs each call.
 */
package cn.jpush.android.api

import android.content.Context
import android.content.Intent
import android.util.Log
import cn.jpush.android.service.JPushMessageReceiver
import java.util.UUID

object JPushInterface {
    private const val TAG = "JPushInterface"
    private const val PREFS = "jpush"
    private var debugMode = false
    private var connectedApp: Context? = null

    @JvmStatic
    fun setDebugMode(enable: Boolean) {
        debugMode = enable
    }

    @JvmStatic
    fun init(context: Context) {
        val prefs = prefs(context)
        if (!prefs.contains("registration_id")) {
            prefs.edit().putString("registration_id", UUID.randomUUID().toString().replace("-", "")).apply()
        }
        connectedApp = context.applicationContext
        debug("init: registration ID ${prefs.getString("registration_id", "")}")
    }

    @JvmStatic
    fun getConnectionState(context: Context) = connectedApp === context.applicationContext

    @JvmStatic
    fun getRegistrationID(context: Context): String? =
        if (getConnectionState(context)) prefs(context).getString("registration_id", "") else ""

    @JvmStatic
    fun setAlias(context: Context, sequence: Int, alias: String) {
        prefs(context).edit().putString("alias", alias).apply()
        answer(context, JPushMessageReceiver.TYPE_ALIAS_RESULT, sequence) { putExtra("alias", alias) }
    }

    @JvmStatic
    fun deleteAlias(context: Context, sequence: Int) {
        prefs(context).edit().remove("alias").apply()
        answer(context, JPushMessageReceiver.TYPE_ALIAS_RESULT, sequence) {}
    }

    @JvmStatic
    fun setTags(context: Context, sequence: Int, tags: Set<String>) {
        prefs(context).edit().putStringSet("tags", tags).apply()
        answer(context, JPushMessageReceiver.TYPE_TAG_RESULT, sequence) {
            putStringArrayListExtra("tags", ArrayList(tags))
        }
    }

    private fun prefs(context: Context) = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    private fun answer(context: Context, type: String, sequence: Int, fill: Intent.() -> Unit) {
        debug("$type for sequence $sequence")
        context.sendBroadcast(Intent(JPushMessageReceiver.ACTION_RECEIVE_MESSAGE).apply {
            setPackage(context.packageName)
            putExtra(JPushMessageReceiver.EXTRA_TYPE, type)
            putExtra("sequence", sequence)
            putExtra("errorCode", 0)
            fill()
        })
    }

    private fun debug(message: String) {
        if (debugMode) Log.d(TAG, message)
    }
}
