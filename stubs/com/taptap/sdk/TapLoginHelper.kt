// Stands in for TapTap's login SDK (TapSDK v3, com.taptap.sdk), which is not served.
package com.taptap.sdk

import android.app.Activity
import android.content.Context

class AccessToken(val access_token: String, val mac_key: String)

class AccountGlobalError(private val message: String) {
    fun getMessage(): String = message
}

enum class RegionType { IO, CN }

class LoginSdkConfig {
    var regionType: RegionType = RegionType.CN
}

class Profile(val name: String)

/**
 * Keeps the login state: the client id given to init, the registered callback, and the token and
 * profile of the last completed login. A started login stays pending until completeLogin.
 */
object TapLoginHelper {
    private var clientId: String? = null
    private var callback: TapLoginResultCallback? = null
    private var accessToken: AccessToken? = null
    private var profile: Profile? = null
    private var pending = false

    interface TapLoginResultCallback {
        fun onLoginSuccess(accessToken: AccessToken)
        fun onLoginCancel()
        fun onLoginError(accountGlobalError: AccountGlobalError)
    }

    @JvmStatic
    fun init(context: Context, clientId: String?, config: LoginSdkConfig) {
        this.clientId = clientId
    }

    @JvmStatic
    fun registerLoginCallback(callback: TapLoginResultCallback) {
        this.callback = callback
    }

    @JvmStatic
    fun getCurrentAccessToken(): AccessToken? = accessToken

    @JvmStatic
    fun getCurrentProfile(): Profile = profile!!

    @JvmStatic
    fun startTapLogin(activity: Activity, permissions: Array<String?>) {
        if (clientId.isNullOrEmpty()) {
            callback?.onLoginError(AccountGlobalError("TapLoginHelper is not initialised"))
            return
        }
        pending = true
    }

    @JvmStatic
    fun logout() {
        accessToken = null
        profile = null
    }

    /** Stand-in only: finishes the started login as the user would, null token = cancelled. */
    @JvmStatic
    fun completeLogin(token: AccessToken?, profileName: String?) {
        check(pending) { "no TapTap login was started" }
        pending = false
        if (token == null) {
            callback?.onLoginCancel()
            return
        }
        accessToken = token
        profile = Profile(profileName ?: "")
        callback?.onLoginSuccess(token)
    }
}
