package com.jalrevo.ui

import android.app.Activity

/**
 * The third login button: the same Google sign-in, reported to its own callback.
 */
class GoogleLoginHelper {
    private lateinit var loginCallback: LoginCallback

    fun setLoginCallback(callback: LoginCallback) {
        loginCallback = callback
    }

    fun login(activity: Activity?) {
        activity?.let { GoogleSignInManager.login(it, loginCallback) }
    }
}
