/*
 * One purchase outcome: order, product and purchase token, plus a success flag.
 */
package com.torrora.android.sdk.listener

fun interface GooglePurchaseCallback {
    fun onPurchase(orderId: String?, productId: String?, purchaseToken: String?, isSuccess: Boolean)
}
