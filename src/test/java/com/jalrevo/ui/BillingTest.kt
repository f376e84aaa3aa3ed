/*
 * Drives the billing screen end to end against a local SdkServer, recording every payment callback
 * as a line of text. Each test opens BillingActivity as a game would and lets it make its order
 * and connect to billing. It then feeds purchases into the screen's BillingFragment directly, to
 * check how the server verifies them.
 */
package com.jalrevo.ui

import android.app.Activity
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.torrora.android.sdk.QuickGameManager
import com.torrora.android.sdk.bean.QGOrderInfo
import com.torrora.android.sdk.bean.QGRoleInfo
import com.torrora.android.sdk.bean.QGUserData
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import sdkserver.SdkServer

@RunWith(RobolectricTestRunner::class)
class BillingTest {
    /**
     * A local server whose start() returns the base URL the SDK then talks to.
     */
    private val server = SdkServer()
    private val events = ArrayList<String>()

    @Before
    fun setUp() {
        SdkSettings.getInstance().serverUrl = server.start()
        // SdkManager outlives a test, so any user from an earlier test is cleared.
        SdkManager.setCurrentUser(null)
        SdkCallbacks.setPaymentCallback(object : QuickGameManager.QGPaymentCallback {
            override fun onPaySuccess(orderId: String?, productId: String?, price: String?, extra: String?) {
                events += "success $orderId $productId $price $extra"
            }
            override fun onPayFailed(orderId: String?, productId: String?, price: String?) {
                events += "failed $orderId $productId $price"
            }
            override fun onPayCancel(orderId: String?, productId: String?, price: String?) {
                events += "cancel $orderId"
            }
        })
    }

    @After
    fun tearDown() = server.stop()

    // Opens the billing screen the way a game does, from its own activity.
    private fun pay(): BillingActivity {
        val game = Robolectric.buildActivity(Activity::class.java).setup().get()
        // start only sends an intent from the game's activity. Robolectric does not launch it, so
        // the intent is taken back and the screen is built by hand below.
        BillingActivity.start(game, QGOrderInfo("gems100", "100 gems", "0.99", "cp-7", "x1"),
            QGRoleInfo("r1", "Hero", "s1", "Server 1"))
        val intent = shadowOf(game).nextStartedActivity
        return Robolectric.buildActivity(BillingActivity::class.java, intent).setup().get()
    }

    private fun purchase(orderNo: String) = Purchase(JSONObject().put("orderId", "GPA.1")
        .put("packageName", "com.torrora.android.sdk").put("productId", "gems100").put("purchaseTime", 1L)
        .put("purchaseState", 1).put("purchaseToken", "token-$orderNo").put("obfuscatedProfileId", orderNo)
        .put("quantity", 1).toString(), "sig")

    /**
     * Reads the error text the screen returns in its result intent.
     */
    private fun error(activity: Activity) = shadowOf(activity).resultIntent.getStringExtra("error")

    @Test
    fun loggedOutPaysNothing() {
        val activity = pay()
        waitFor { activity.isFinishing }
        assertEquals(listOf("failed null gems100 0.99"), events)
        assertEquals("user is not logged in", error(activity))
    }

    @Test
    fun orderPurchaseAndVerification() {
        var user: QGUserData? = null
        // A guest account from the server gives a real user for the order request.
        ApiClient.post("/v1/user/guest", JSONObject().put("deviceId", "dev-1"), object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) { user = QGUserData.fromJson(result.getJSONObject("data")) }
            override fun onFailed(error: SdkException) = throw error
        })
        waitFor { user != null }
        SdkManager.setCurrentUser(user)

        // The order is made at the server, then the billing client connects: no Play Store here.
        val activity = pay()
        waitFor { activity.isFinishing }
        // The server's first order is ORD1, while product and price come from QGOrderInfo.
        assertEquals(listOf("failed ORD1 gems100 0.99"), events)
        assertEquals("Billing service unavailable on device.", error(activity))

        // A purchase reported for that order is verified at the server and paid.
        val fragment = activity.supportFragmentManager.fragments.single() as BillingFragment
        val ok = BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build()
        fragment.onPurchasesUpdated(ok, mutableListOf(purchase("ORD1")))
        waitFor { events.size == 2 }
        // The extra x1 is the order's own extra, passed through on success.
        assertEquals("success ORD1 gems100 0.99 x1", events[1])

        // Paying the same order twice, or an order the server never made, fails verification.
        fragment.onPurchasesUpdated(ok, mutableListOf(purchase("ORD1")))
        fragment.onPurchasesUpdated(ok, mutableListOf(purchase("ORD9")))
        waitFor { events.size == 4 }
        // The ORD9 failure is also reported as ORD1, the order this screen made, not the order the
        // purchase named.
        assertEquals(listOf("failed ORD1 gems100 0.99", "failed ORD1 gems100 0.99"), events.drop(2))
    }
}
