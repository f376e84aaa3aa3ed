/*
 * Sends a page_show trace event, and with no argument the page is register.
 */
package com.jalrevo.ui

/**
 * Reports a shown login page to the game's LoginEventTraceListener.
 */
object PageTracker {
    fun track(page: String = "register") {
        SdkCallbacks.getLoginTraceListener().onEvent("page_show", page)
    }
}
