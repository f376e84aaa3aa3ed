/*
 * Turns billing server replies into view callbacks. verifyPurchase and createOrder each pass a
 * request to BillingApiClient with an anonymous ApiCallback, which reads the JSON "data" object
 * and reports the outcome to the attached BillingView. Every view call goes through getView() with
 * a safe call, so a result that arrives with no view attached is dropped. createOrder sends
 * nothing until SdkManager reports a current user.
 */
package com.jalrevo.ui

import android.util.Log
import com.android.billingclient.api.Purchase
import com.torrora.android.sdk.bean.QGOrderInfo
import com.torrora.android.sdk.bean.QGRoleInfo
import org.json.JSONObject

class BillingPresenter(view: BillingView) : BasePresenter<BillingView>(view) {

    fun verifyPurchase(purchase: Purchase, signature: String) {
        BillingApiClient.verifyPurchase(
            purchase,
            signature,
            object : ApiCallback<JSONObject> {
                override fun onSuccess(result: JSONObject) {
                    var isSandbox = false
                    val data: JSONObject? = result.optJSONObject("data")
                    if (data != null) {
                        Log.d("GSBillingV5Presenter", "verify purchase message " + data.optString("message"))
                        // Only an isSandbox value of exactly 1 counts as sandbox; a missing field
                        // defaults to -1 and, like 0, gives false.
                        isSandbox = data.optInt("isSandbox", -1) == 1
                    }

                    getView()?.onPurchaseVerified(purchase, isSandbox)
                }

                override fun onFailed(error: SdkException) {
                    Log.e("GSBillingV5Presenter", "verify purchase failed $error")
                    getView()?.onPurchaseVerifyFailed(purchase, error)
                }
            })
    }

    fun createOrder(orderInfo: QGOrderInfo, roleInfo: QGRoleInfo) {
        if (SdkManager.getCurrentUser() == null) {
            getView()?.showError("user is not logged in")
            return
        }

        BillingApiClient.createOrder(orderInfo, roleInfo, object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                val data: JSONObject? = result.optJSONObject("data")
                var orderId: String? = null
                if (data != null) {
                    orderId = data.optString("orderNo")
                }
                // orderId stays null only when there is no data object; org.json's optString gives
                // an empty string for a missing orderNo, and that value is passed on as the order
                // id.
                if (orderId != null) {
                    getView()?.onOrderCreated(orderInfo.goodsId, orderId)
                } else {
                    getView()?.showError(result.toString())
                }
            }

            override fun onFailed(error: SdkException) {
                getView()?.showError(error.msg)
            }
        })
    }

    companion object
}
