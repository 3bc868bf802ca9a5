/*
 * Stand-in for Huawei AGConnect core: the builder takes the agconnect-services.json stream, and
 * initialize reads it into the options of the shared instance. options.getString takes a path
 * such as "client/app_id" and walks the JSON objects along it.
 */
package com.huawei.agconnect

import android.content.Context
import java.io.InputStream
import org.json.JSONObject

class AGConnectOptionsBuilder {
    private var inputStream: InputStream? = null

    fun setInputStream(inputStream: InputStream): AGConnectOptionsBuilder = apply { this.inputStream = inputStream }

    fun build() = AGConnectOptions(JSONObject(inputStream!!.bufferedReader().readText()))
}

class AGConnectOptions(private val json: JSONObject) {
    fun getString(path: String): String? {
        val keys = path.split("/")
        var node: JSONObject? = json
        keys.dropLast(1).forEach { node = node?.optJSONObject(it) }
        return node?.optString(keys.last(), null)
    }
}

class AGConnectInstance private constructor(val options: AGConnectOptions) {
    companion object {
        private var instance: AGConnectInstance? = null

        @JvmStatic
        fun initialize(context: Context, builder: AGConnectOptionsBuilder) {
            instance = AGConnectInstance(builder.build())
        }

        @JvmStatic
        fun getInstance(): AGConnectInstance = checkNotNull(instance) { "AGConnectInstance is not initialized" }
    }
}
