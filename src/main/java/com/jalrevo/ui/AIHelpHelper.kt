/*
 * Starts the AIHelp support SDK only when its class can be loaded, then keeps the success flag
 * that the SDK reports through its callback.
 */
package com.jalrevo.ui

import android.content.Context
import android.util.Log
import net.aihelp.init.AIHelpSupport

object AIHelpHelper {
    private var initialized = false

    fun init(context: Context, appKey: String, domain: String, appId: String) {
        try {
            // Throws when the class is absent, so init logs and returns before any AIHelpSupport
            // call.
            Class.forName("net.aihelp.init.AIHelpSupport")
        } catch (e: Exception) {
            Log.d("GSAIHelpHelper", "not found AIHelpSupport")
            return
        }
        AIHelpSupport.init(
            context,
            appKey,
            domain,
            appId
        )
        AIHelpSupport.setOnAIHelpInitializedCallback { success: Boolean, message: String? ->
            setInitialized(
                success,
                message
            )
        }
    }

    private fun setInitialized(success: Boolean, message: String?) {
        Log.d("GSAIHelpHelper", success.toString() + " " + message)
        // Stays false until the callback reports success, and turns false again after a failed
        // start.
        initialized = success
    }
}
