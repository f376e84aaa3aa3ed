/*
 * Handles TapTap sign-in. The companion's init reads the client id and token from app metadata and
 * starts the TapTap SDKs; it must run before login. login then either reuses a stored access token
 * or starts the TapTap login flow. Both paths report to the caller's LoginCallback with the
 * literal "null" as the first argument and "21" as the last. The private listener also records
 * each flow's outcome in the companion's loggedIn flag.
 */
package com.jalrevo.ui

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.taptap.sdk.AccessToken
import com.taptap.sdk.AccountGlobalError
import com.taptap.sdk.LoginSdkConfig
import com.taptap.sdk.RegionType
import com.taptap.sdk.TapLoginHelper
import com.tds.common.TapCommon
import com.tds.common.entities.TapConfig
import kotlin.jvm.JvmStatic

class TapLoginManager {
    fun login(activity: Activity, callback: LoginCallback?) {
        // A new listener wrapping this call's callback is registered on every call.
        TapLoginHelper.registerLoginCallback(TapLoginResultListener(callback))
        TapLoginHelper.getCurrentAccessToken()
        if (TapLoginHelper.getCurrentAccessToken() == null) {
            TapLoginHelper.startTapLogin(
                activity, arrayOf<String?>(
                    "public_profile"
                )
            )
        } else {
            // With a stored token the callback fires at once, passing the current profile's name
            // and that token's access_token and mac_key.
            val profile = TapLoginHelper.getCurrentProfile()
            callback?.onSuccess(
                "null",
                profile.name,
                TapLoginHelper.getCurrentAccessToken()!!.access_token,
                TapLoginHelper.getCurrentAccessToken()!!.mac_key,
                "21"
            )
        }
    }

    private class TapLoginResultListener(private val callback: LoginCallback?) :
        TapLoginHelper.TapLoginResultCallback {
        override fun onLoginSuccess(accessToken: AccessToken) {
            Log.d("GSTapTapLoginManager", "TapTap authorization succeed")
            setLoggedIn(true)
            val profile = TapLoginHelper.getCurrentProfile()
            callback?.onSuccess(
                "null",
                profile.name,
                accessToken.access_token,
                accessToken.mac_key,
                "21"
            )
        }

        override fun onLoginCancel() {
            setLoggedIn(false)
            Log.d("GSTapTapLoginManager", "TapTap authorization cancelled")
            callback?.onCancel("21")
        }

        override fun onLoginError(accountGlobalError: AccountGlobalError) {
            setLoggedIn(false)
            Log.d(
                "GSTapTapLoginManager",
                "TapTap authorization failed. cause: " + accountGlobalError.getMessage()
            )
            callback?.onFailure("21", accountGlobalError.getMessage())
        }
    }

    companion object {
        /**
         * Only the login flow's listener sets this; the stored-token path in login leaves it
         * unchanged.
         */
        private var loggedIn = false

        fun setLoggedIn(loggedIn: Boolean) {
            TapLoginManager.loggedIn = loggedIn
        }

        @JvmStatic
        fun init(context: Context) {
            val clientId = MetaDataUtils.getMetaString(context, "TapTap_Client_ID")
            // With no client id in the metadata, or without the TapTap class on the classpath,
            // init returns having set nothing up.
            if (TextUtils.isEmpty(clientId)) {
                return
            }
            try {
                Class.forName("com.taptap.sdk.TapLoginHelper")
            } catch (e: Exception) {
                return
            }
            val clientToken = MetaDataUtils.getMetaString(context, "TapTap_Client_Token")
            // TapCommon is started only when a client token exists; TapLoginHelper is started in
            // either case.
            if (!TextUtils.isEmpty(clientToken)) {
                val config = TapConfig.Builder()
                    .withClientId(clientId)
                    .withClientToken(clientToken)
                    .withAppContext(context)
                    .withRegionType(1)
                    .build()
                TapCommon.init(config)
            }
            val loginSdkConfig = LoginSdkConfig()
            loginSdkConfig.regionType = RegionType.IO
            TapLoginHelper.init(context, clientId, loginSdkConfig)
        }
    }
}
