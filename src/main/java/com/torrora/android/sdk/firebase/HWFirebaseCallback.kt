/*
 * Push callbacks for a token fetch result, a token refresh and an incoming message; the arguments
 * may be null.
 */
package com.torrora.android.sdk.firebase

import com.google.firebase.messaging.RemoteMessage

interface HWFirebaseCallback {
    fun onGetToken(isSuccess: Boolean, token: String?)
    fun onMessageReceived(message: RemoteMessage?)
    fun onNewToken(token: String?)
}
