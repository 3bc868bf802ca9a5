/*
 * Stand-in for the JPush client SDK's JCommonService, the service apps subclass to keep the push
 * connection; with no push server here it binds nothing.
 */
package cn.jpush.android.service

import android.app.Service
import android.content.Intent
import android.os.IBinder

open class JCommonService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null
}
