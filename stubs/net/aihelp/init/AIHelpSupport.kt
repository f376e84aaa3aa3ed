// Stands for AIHelp's net.aihelp.init.AIHelpSupport (the served 4.2.6 has a no-argument init callback).
package net.aihelp.init

import android.content.Context

object AIHelpSupport {
    var appKey: String? = null
        private set
    var domain: String? = null
        private set
    var appId: String? = null
        private set
    private var initialized = false
    private var callback: ((Boolean, String?) -> Unit)? = null

    fun init(context: Context, appKey: String, domain: String, appId: String) {
        this.appKey = appKey
        this.domain = domain
        this.appId = appId
        initialized = true
        callback?.let { report(it) }
    }

    fun setOnAIHelpInitializedCallback(callback: (Boolean, String?) -> Unit) {
        this.callback = callback
        if (initialized) report(callback)
    }

    private fun report(callback: (Boolean, String?) -> Unit) {
        if (listOf(appKey, domain, appId).none { it.isNullOrEmpty() }) callback(true, null)
        else callback(false, "appKey, domain and appId must not be empty")
    }
}
