/*
 * Singleton holding the application context; init must run before getContext is called.
 */
package com.torrora.android.sdk

import android.annotation.SuppressLint
import android.content.Context

/**
 * Holds the application context; set when the SDK starts (the first SDK screen or initSdk).
 */
@SuppressLint("StaticFieldLeak")
class SdkCore private constructor() {
    private var context: Context? = null

    fun init(context: Context) {
        // Only the application context is kept, so the static reference keeps no screen alive.
        this.context = context.applicationContext
    }

    fun getContext(): Context = context!!

    companion object {
        private val instance = SdkCore()

        @JvmStatic
        fun getInstance() = instance
    }
}
