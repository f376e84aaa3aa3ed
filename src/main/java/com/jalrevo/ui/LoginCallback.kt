/*
 * Success carries the user and both tokens; cancel carries only the provider, and failure adds a
 * message.
 */
package com.jalrevo.ui

/**
 * The outcome of a third-party sign-in; openType names the provider.
 */
interface LoginCallback {
    fun onSuccess(uid: String, userName: String, accessToken: String, appToken: String, openType: String)
    fun onCancel(openType: String)
    fun onFailure(openType: String, message: String)
}
