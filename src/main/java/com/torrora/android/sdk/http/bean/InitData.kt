/*
 * Parses the init reply: the show flags go into shared companion fields, while the product
 * settings become the instance.
 */
package com.torrora.android.sdk.http.bean

import org.json.JSONObject

/**
 * Init config from the SDK server. The login switches are kept in the companion so screens can
 * read them before the data arrives; they default to shown.
 */
class InitData(val productConfig: ProductConfig) {
    class ProductConfig(val regMailVerify: Boolean, val closeBdMailVerify: Boolean)

    companion object {
        /**
         * Every fromJson call overwrites these, so they hold the latest reply's values.
         */
        var showEmailLogin = true
        var showFBLogin = true
        var showGoogleLogin = true

        fun fromJson(data: JSONObject): InitData {
            showEmailLogin = data.optBoolean("showEmailLogin", true)
            showFBLogin = data.optBoolean("showFBLogin", true)
            showGoogleLogin = data.optBoolean("showGoogleLogin", true)
            val config = data.optJSONObject("productConfig") ?: JSONObject()
            // optBoolean without a default gives false, so a missing productConfig turns both
            // settings off.
            return InitData(ProductConfig(config.optBoolean("regMailVerify"), config.optBoolean("closeBdMailVerify")))
        }
    }
}
