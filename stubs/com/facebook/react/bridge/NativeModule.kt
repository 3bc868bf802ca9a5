/*
 * Stand-in for React Native's NativeModule and ReactContextBaseJavaModule: a native module known
 * to JS by its name, torn down by invalidate.
 */
package com.facebook.react.bridge

interface NativeModule {
    fun getName(): String
    fun invalidate()
}

abstract class ReactContextBaseJavaModule(val reactApplicationContext: ReactApplicationContext) : NativeModule {
    override fun invalidate() {}
}

/** Marks a method that JS may call. */
@Target(AnnotationTarget.FUNCTION)
annotation class ReactMethod
