/*
 * Receives login trace events, such as PageTracker's page_show with its page name.
 */
package com.torrora.android.sdk.listener

fun interface LoginEventTraceListener {
    fun onEvent(event: String?, page: String?)
}
