package com.jalrevo.ui

import android.view.View

class FloatCallbacks {

    var holder: CallbackHolder? = null

    fun configure(builder: CallbackHolder.() -> Unit) {
        holder = CallbackHolder().apply(builder)
    }

    class CallbackHolder {
        var createdResult: ((Boolean, String?, View?) -> Unit)? = null
        var dismiss: (() -> Unit)? = null

        fun createResult(action: (Boolean, String?, View?) -> Unit) {
            createdResult = action
        }

        fun dismiss(action: () -> Unit) {
            dismiss = action
        }
    }
}
