/*
 * fromJson reads with optString, so absent keys become empty strings instead of throwing.
 */
package com.torrora.android.sdk.bean

import org.json.JSONObject

/**
 * The logged-in user, as the SDK server returns it.
 */
class QGUserData(val uid: String, val userName: String, val token: String, val openType: String) {
    companion object {
        /**
         * Static, for Java callers.
         */
        @JvmStatic
        fun fromJson(data: JSONObject) = QGUserData(
            data.optString("uid"), data.optString("userName"), data.optString("token"), data.optString("openType")
        )
    }
}
