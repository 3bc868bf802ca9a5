/*
 * Stand-in for React Native's DeviceEventManagerModule: RCTDeviceEventEmitter is the JS module that
 * delivers native events to JS listeners (see ReactApplicationContext.getJSModule).
 */
package com.facebook.react.modules.core

class DeviceEventManagerModule {
    interface RCTDeviceEventEmitter {
        fun emit(eventName: String, data: Any?)
    }
}
