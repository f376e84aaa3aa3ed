package com.jalrevo.ui

import com.android.billingclient.api.Purchase
import com.torrora.android.sdk.bean.QGOrderInfo
import com.torrora.android.sdk.bean.QGRoleInfo
import org.json.JSONObject

// Order creation and purchase verification at the SDK server, as the current user.
object BillingApiClient {
    fun verifyPurchase(purchase: Purchase, signature: String, callback: ApiCallback<JSONObject>) {
        // BillingFragment launches the flow with the order number as the obfuscated profile id.
        ApiClient.post("/v1/order/verify", JSONObject()
            .put("uid", SdkManager.getCurrentUser()?.uid)
            .put("orderNo", purchase.accountIdentifiers?.obfuscatedProfileId)
            .put("productId", purchase.products.firstOrNull())
            .put("purchaseToken", purchase.purchaseToken)
            .put("purchaseData", purchase.originalJson)
            .put("signature", signature), callback)
    }

    fun createOrder(orderInfo: QGOrderInfo, roleInfo: QGRoleInfo, callback: ApiCallback<JSONObject>) {
        val user = SdkManager.getCurrentUser()
        ApiClient.post("/v1/order/create", JSONObject()
            .put("uid", user?.uid)
            .put("token", user?.token)
            .put("goodsId", orderInfo.goodsId)
            .put("amount", orderInfo.amount)
            .put("productName", orderInfo.productName)
            .put("cpOrderNo", orderInfo.cpOrderNo)
            .put("extra", orderInfo.extra)
            .put("roleId", roleInfo.roleId)
            .put("roleName", roleInfo.roleName)
            .put("serverId", roleInfo.serverId)
            .put("serverName", roleInfo.serverName), callback)
    }
}
