package com.jalrevo.ui

import com.android.billingclient.api.Purchase

interface BillingView {
    fun onPurchaseVerified(purchase: Purchase, isSandbox: Boolean)
    fun onPurchaseVerifyFailed(purchase: Purchase, error: SdkException)
    fun onOrderCreated(goodsId: String, orderId: String)
    fun showError(message: String)
}
