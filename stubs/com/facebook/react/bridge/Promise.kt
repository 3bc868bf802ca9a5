/*
 * Stand-in for React Native's Promise (the JS side hands it in), ReadableArray and JavaOnlyArray,
 * the array React Native builds from a JS array.
 */
package com.facebook.react.bridge

interface Promise {
    fun resolve(value: Any?)
    fun reject(code: String, message: String?)
}

interface ReadableArray {
    fun size(): Int
    fun getString(index: Int): String
}

class JavaOnlyArray(private vararg val values: Any?) : ReadableArray {
    override fun size() = values.size
    override fun getString(index: Int) = values[index] as String
}
