/*
 * A stateless holder of the game-facing callback types. They are nested, so code names them as
 * QuickGameManager.SDKCallback and so on.
 */
package com.torrora.android.sdk

import com.torrora.android.sdk.bean.QGUserData
import com.torrora.android.sdk.model.QGUserHolder

/**
 * The callback types a game registers through SdkCallbacks.
 */
class QuickGameManager {
    /**
     * Open, with no members, so callers can subclass it.
     */
    open class QGUserBindCallback

    /**
     * BillingTest shows onPayFailed with a null orderId when no order was made, and success
     * carrying the order's extra.
     */
    interface QGPaymentCallback {
        fun onPaySuccess(orderId: String?, productId: String?, price: String?, extra: String?)
        fun onPayFailed(orderId: String?, productId: String?, price: String?)
        fun onPayCancel(orderId: String?, productId: String?, price: String?)
    }

    interface SDKCallback {
        fun onInitFinished(isSuccess: Boolean, error: String)
        fun onLoginFinished(userData: QGUserData?, userHolder: QGUserHolder?)
        fun onLogout()
        fun onGooglePlaySub(goodsId: String?, innerOrderId: String?, isConsume: Boolean, isDismiss: Boolean)
    }

    fun interface CustomerServiceCallback {
        fun onUnreadMessage(count: Int)
    }
}
