/*
 * One shared instance, created with the companion; every field is a plain mutable property holding
 * the default shown.
 */
package com.jalrevo.ui

/**
 * Settings a game sets before opening any SDK screen.
 */
class SdkSettings private constructor() {
    /** Base address of the SDK server, e.g. "https://sdk.example.com"; no address is built in. */
    var serverUrl: String = ""
    var hideTitle = false
    var skipRegVerify = false
    /** Language tag for the SDK screens, e.g. "en" or "zh-CN"; null keeps the device's. */
    var language: String? = null

    companion object {
        /**
         * Created eagerly, so getInstance always returns this same object.
         */
        private val instance = SdkSettings()

        @JvmStatic
        fun getInstance() = instance
    }
}
