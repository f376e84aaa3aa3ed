package com.jalrevo.ui

import android.app.Activity
import android.content.Intent
import android.util.Log
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes
import com.google.android.gms.common.api.ApiException

/**
 * Google sign-in: starts the sign-in screen and maps its result to a LoginCallback.
 */
object GoogleSignInManager {
    const val OPEN_TYPE = "8"
    private const val RC_SIGN_IN = 9001
    private var callback: LoginCallback? = null

    fun login(activity: Activity, callback: LoginCallback) {
        this.callback = callback
        val options = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail()
        // The web client id is needed only for an id token.
        MetaDataUtils.getMetaString(activity, "Google_Client_ID")?.let { options.requestIdToken(it) }
        activity.startActivityForResult(GoogleSignIn.getClient(activity, options.build()).signInIntent, RC_SIGN_IN)
    }

    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != RC_SIGN_IN) return
        try {
            val account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException::class.java)
            callback?.onSuccess(
                account.id ?: "", account.displayName ?: account.email ?: "",
                account.idToken ?: "", account.serverAuthCode ?: "", OPEN_TYPE
            )
        } catch (e: ApiException) {
            Log.d("GSGoogleSignIn", "sign-in failed: ${e.statusCode}")
            if (e.statusCode == GoogleSignInStatusCodes.SIGN_IN_CANCELLED || resultCode == Activity.RESULT_CANCELED) {
                callback?.onCancel(OPEN_TYPE)
            } else {
                callback?.onFailure(OPEN_TYPE, e.message ?: e.statusCode.toString())
            }
        }
    }
}
