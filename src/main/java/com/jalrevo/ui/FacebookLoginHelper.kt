package com.jalrevo.ui

import android.app.Activity
import android.content.Intent
import android.util.Log
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.Profile
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult

/**
 * Facebook login for public_profile; the result comes back through onActivityResult.
 */
class FacebookLoginHelper {
    private val callbackManager = CallbackManager.Factory.create()
    private var loginCallback: LoginCallback? = null

    init {
        LoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(result: LoginResult) {
                val token = result.accessToken
                val name = Profile.getCurrentProfile()?.name ?: token.userId
                loginCallback?.onSuccess(token.userId, name, token.token, token.applicationId, OPEN_TYPE)
            }

            override fun onCancel() {
                loginCallback?.onCancel(OPEN_TYPE)
            }

            override fun onError(error: FacebookException) {
                Log.e("GSFacebookLogin", "login failed", error)
                loginCallback?.onFailure(OPEN_TYPE, error.message ?: error.toString())
            }
        })
    }

    fun setLoginCallback(callback: LoginCallback) {
        loginCallback = callback
    }

    fun login(activity: Activity?) {
        activity?.let { LoginManager.getInstance().logInWithReadPermissions(it, listOf("public_profile")) }
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        callbackManager.onActivityResult(requestCode, resultCode, data)
    }

    companion object {
        const val OPEN_TYPE = "6"
    }
}
