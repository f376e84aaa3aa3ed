/*
 * Acts as a single process-wide store for the host app's SDK listeners: each setter overwrites the
 * one field it names, and each getter hands that value back. Nine getters return a newly created
 * fallback on every call while nothing is stored, so callers can invoke them without null checks.
 * The third-login, network-connect and pre-register getters instead return null, which callers
 * must handle. Setters whose parameter is nullable also let a caller clear a registration, after
 * which the fallback applies again.
 */
package com.jalrevo.ui

import com.google.firebase.messaging.RemoteMessage
import com.torrora.android.sdk.QuickGameManager
import com.torrora.android.sdk.bean.QGUserData
import com.torrora.android.sdk.firebase.HWFirebaseCallback
import com.torrora.android.sdk.listener.BindFailedListener
import com.torrora.android.sdk.listener.CallBackListener
import com.torrora.android.sdk.listener.CheckThirdLoginListener
import com.torrora.android.sdk.listener.GooglePreRegisterListener
import com.torrora.android.sdk.listener.GooglePurchaseCallback
import com.torrora.android.sdk.listener.LoginEventTraceListener
import com.torrora.android.sdk.listener.NetworkConnectListener
import com.torrora.android.sdk.listener.SwitchAccountEventTraceListener
import com.torrora.android.sdk.model.QGUserHolder

// Holds the registered SDK callbacks; most getters fall back to a no-op implementation.
object SdkCallbacks {
    /**
     * All fields start null and are replaced only through their setters.
     */
    private var callbackListener: CallBackListener? = null
    private var userBindCallback: QuickGameManager.QGUserBindCallback? = null
    private var paymentCallback: QuickGameManager.QGPaymentCallback? = null
    private var loginTraceListener: LoginEventTraceListener? = null
    private var thirdLoginListener: CheckThirdLoginListener? = null
    private var firebaseCallback: HWFirebaseCallback? = null
    private var sdkCallback: QuickGameManager.SDKCallback? = null
    private var networkConnectListener: NetworkConnectListener? = null
    private var customerServiceCallback: QuickGameManager.CustomerServiceCallback? = null
    private var purchaseCallback: GooglePurchaseCallback? = null
    private var preRegisterListener: GooglePreRegisterListener? = null
    private var switchAccountTraceListener: SwitchAccountEventTraceListener? = null
    private var bindFailedListener: BindFailedListener? = null

    /**
     * Passing null clears the listener, after which getCallBackListener returns an empty lambda
     * again.
     */
    fun setCallBackListener(listener: CallBackListener?) {
        callbackListener = listener
    }

    fun getCallBackListener(): CallBackListener {
        // The fallback is a SAM-converted lambda that ignores its call; a new instance is made
        // each time.
        return callbackListener ?: CallBackListener { }
    }

    fun setUserBindCallback(callback: QuickGameManager.QGUserBindCallback) {
        userBindCallback = callback
    }

    fun getUserBindCallback(): QuickGameManager.QGUserBindCallback {
        // Unlike the other fallbacks, this one is a plain instance of QGUserBindCallback itself,
        // so what it does on each callback is defined by that class.
        return userBindCallback ?: QuickGameManager.QGUserBindCallback()
    }

    fun setPaymentCallback(callback: QuickGameManager.QGPaymentCallback) {
        paymentCallback = callback
    }

    fun getPaymentCallback(): QuickGameManager.QGPaymentCallback {
        return paymentCallback ?: NoOpPaymentCallback()
    }

    fun setLoginTraceListener(listener: LoginEventTraceListener) {
        loginTraceListener = listener
    }

    fun getLoginTraceListener(): LoginEventTraceListener {
        return loginTraceListener ?: LoginEventTraceListener { _, _ -> }
    }

    fun setThirdLoginListener(callback: CheckThirdLoginListener) {
        thirdLoginListener = callback
    }

    /**
     * No fallback: null means no listener was set, and callers must check for it.
     */
    fun getThirdLoginListener(): CheckThirdLoginListener? {
        return thirdLoginListener
    }

    fun setFirebaseCallback(callback: HWFirebaseCallback) {
        firebaseCallback = callback
    }

    fun getFirebaseCallback(): HWFirebaseCallback {
        return firebaseCallback ?: NoOpFirebaseCallback()
    }

    fun setSdkCallback(callback: QuickGameManager.SDKCallback?) {
        sdkCallback = callback
    }

    fun getSdkCallback(): QuickGameManager.SDKCallback {
        return sdkCallback ?: NoOpSdkCallback()
    }

    fun setNetworkConnectListener(listener: NetworkConnectListener?) {
        networkConnectListener = listener
    }

    /**
     * Returns null until a listener is set or after it is cleared with null.
     */
    fun getNetworkConnectListener(): NetworkConnectListener? {
        return networkConnectListener
    }

    fun setCustomerServiceCallback(callback: QuickGameManager.CustomerServiceCallback) {
        customerServiceCallback = callback
    }

    fun getCustomerServiceCallback(): QuickGameManager.CustomerServiceCallback {
        return customerServiceCallback ?: QuickGameManager.CustomerServiceCallback { }
    }

    fun setPurchaseCallback(callback: GooglePurchaseCallback) {
        purchaseCallback = callback
    }

    fun getPurchaseCallback(): GooglePurchaseCallback {
        // The empty lambda accepts and ignores all four callback arguments.
        return purchaseCallback ?: GooglePurchaseCallback { _, _, _, _ -> }
    }

    fun setPreRegisterListener(callback: GooglePreRegisterListener) {
        preRegisterListener = callback
    }

    /**
     * Returns null when nothing has been registered.
     */
    fun getPreRegisterListener(): GooglePreRegisterListener? {
        return preRegisterListener
    }

    fun setSwitchAccountTraceListener(listener: SwitchAccountEventTraceListener?) {
        switchAccountTraceListener = listener
    }

    fun setBindFailedListener(listener: BindFailedListener?) {
        bindFailedListener = listener
    }

    /**
     * Same pattern as getCallBackListener: an empty lambda when nothing, or null, was set.
     */
    fun getBindFailedListener(): BindFailedListener {
        return bindFailedListener ?: BindFailedListener { }
    }

    /**
     * These private classes implement every callback method with an empty body, so a payment
     * result delivered before a callback is registered is silently dropped.
     */
    private class NoOpPaymentCallback : QuickGameManager.QGPaymentCallback {
        override fun onPaySuccess(orderId: String?, productId: String?, price: String?, extra: String?) {
        }

        override fun onPayFailed(orderId: String?, productId: String?, price: String?) {
        }

        override fun onPayCancel(orderId: String?, productId: String?, price: String?) {
        }
    }

    /**
     * Token and message events are discarded when no Firebase callback is registered.
     */
    private class NoOpFirebaseCallback : HWFirebaseCallback {
        override fun onGetToken(isSuccess: Boolean, token: String?) {
        }

        override fun onMessageReceived(message: RemoteMessage?) {
        }

        override fun onNewToken(token: String?) {
        }
    }

    /**
     * Init, login, logout and subscription events are ignored until setSdkCallback stores a real
     * callback.
     */
    private class NoOpSdkCallback : QuickGameManager.SDKCallback {
        override fun onInitFinished(isSuccess: Boolean, error: String) {
        }

        override fun onLoginFinished(userData: QGUserData?, userHolder: QGUserHolder?) {
        }

        override fun onLogout() {
        }

        override fun onGooglePlaySub(goodsId: String?, innerOrderId: String?, isConsume: Boolean, isDismiss: Boolean) {
        }
    }
}
