package com.jalrevo.ui

import android.util.Log
import android.view.View
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.torrora.android.sdk.R
import com.torrora.android.sdk.base.BaseActivity
import com.torrora.android.sdk.bean.QGOrderInfo
import com.torrora.android.sdk.bean.QGRoleInfo

/**
 * Creates the order at the server, buys its goods through Play Billing with the order number as
 * the obfuscated profile id, has the server verify each purchase and reports the outcome to the
 * game's payment callback before closing the screen.
 */
class BillingFragment : BasePresenterFragment<BillingView, BillingPresenter>(), BillingView,
    PurchasesUpdatedListener {

    override val layoutId = R.layout.qg_activity_main
    private val orderInfo get() = requireArguments().getSerializable("orderInfo") as QGOrderInfo
    private var orderId: String? = null
    private var billingClient: BillingClient? = null

    override fun createPresenter() = BillingPresenter(this)

    override fun initView(view: View) {}

    override fun initData() {
        showLoading()
        presenter.createOrder(orderInfo, requireArguments().getSerializable("roleInfo") as QGRoleInfo)
    }

    override fun onOrderCreated(goodsId: String, orderId: String) {
        this.orderId = orderId
        val client = BillingClient.newBuilder(requireContext()).setListener(this)
            .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
            .build()
        billingClient = client
        client.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(result: BillingResult) {
                if (result.responseCode != BillingResponseCode.OK) return payFailed(result.debugMessage)
                val product = QueryProductDetailsParams.Product.newBuilder().setProductId(goodsId)
                    .setProductType(BillingClient.ProductType.INAPP).build()
                client.queryProductDetailsAsync(
                    QueryProductDetailsParams.newBuilder().setProductList(listOf(product)).build()
                ) { queried, details ->
                    val item = details.firstOrNull() ?: return@queryProductDetailsAsync payFailed(queried.debugMessage)
                    val params = BillingFlowParams.newBuilder().setObfuscatedProfileId(orderId)
                        .setProductDetailsParamsList(listOf(BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(item).build())).build()
                    val launched = client.launchBillingFlow(requireActivity(), params)
                    if (launched.responseCode != BillingResponseCode.OK) payFailed(launched.debugMessage)
                }
            }

            override fun onBillingServiceDisconnected() = payFailed("billing service disconnected")
        })
    }

    override fun onPurchasesUpdated(result: BillingResult, purchases: MutableList<Purchase>?) {
        Log.d("GSBillingFragment", "purchases updated ${result.responseCode}")
        when (result.responseCode) {
            BillingResponseCode.OK -> purchases?.forEach { presenter.verifyPurchase(it, it.signature) }
            BillingResponseCode.USER_CANCELED -> {
                dismissLoading()
                SdkCallbacks.getPaymentCallback().onPayCancel(orderId, orderInfo.goodsId, orderInfo.amount)
                (activity as? BaseActivity)?.finishWithCancel()
            }
            else -> payFailed(result.debugMessage)
        }
    }

    override fun onPurchaseVerified(purchase: Purchase, isSandbox: Boolean) {
        dismissLoading()
        SdkCallbacks.getPaymentCallback().onPaySuccess(
            purchase.accountIdentifiers?.obfuscatedProfileId, orderInfo.goodsId, orderInfo.amount, orderInfo.extra)
        (activity as? BaseActivity)?.finishWithOK()
    }

    override fun onPurchaseVerifyFailed(purchase: Purchase, error: SdkException) = showError(error.msg)

    override fun showError(message: String) {
        ToastHelper.showToast(activity, message)
        payFailed(message)
    }

    private fun payFailed(message: String) {
        Log.e("GSBillingFragment", "pay failed $message")
        dismissLoading()
        SdkCallbacks.getPaymentCallback().onPayFailed(orderId, orderInfo.goodsId, orderInfo.amount)
        (activity as? BaseActivity)?.finishWithFail(message)
    }

    override fun onDestroy() {
        billingClient?.endConnection()
        super.onDestroy()
    }
}
