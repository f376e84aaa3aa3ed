/*
 * Robolectric tests for LoginActivity's social sign-in buttons and for TapLoginManager. setUp
 * writes TapTap keys into the app's meta-data, sets up the Facebook SDK, turns the Facebook and
 * Google buttons on through InitData and clears any TapTap login, and only then builds the
 * activity. click checks which screen a button launches. result runs a whole round trip: it
 * delivers a result code and intent back to the activity and reads the toast the activity shows.
 * The TapTap tests call TapLoginHelper.completeLogin themselves and record each callback as a
 * string in events.
 */
package com.jalrevo.ui

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import com.facebook.FacebookActivity
import com.facebook.FacebookSdk
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity
import com.google.android.gms.common.api.Status
import com.taptap.sdk.AccessToken
import com.taptap.sdk.TapLoginHelper
import com.torrora.android.sdk.R
import com.torrora.android.sdk.http.bean.InitData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import sdkserver.SdkServer

@RunWith(RobolectricTestRunner::class)
class SocialLoginTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var activity: LoginActivity
    private val events = ArrayList<String>()
    /**
     * Records each callback as one string, so a test compares the whole sequence at once; success
     * keeps userName, both tokens and openType but not uid, and failure keeps only the message.
     */
    private val tapCallback = object : LoginCallback {
        override fun onSuccess(uid: String, userName: String, accessToken: String, appToken: String, openType: String) {
            events += "success $userName $accessToken $appToken $openType"
        }
        override fun onCancel(openType: String) { events += "cancel $openType" }
        override fun onFailure(openType: String, message: String) { events += "failure $message" }
    }

    @Before
    fun setUp() {
        // Writes into the package info Robolectric serves to the app, so code that reads manifest
        // meta-data finds the TapTap client id and token.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo.metaData.apply {
            putString("TapTap_Client_ID", "tap-client")
            putString("TapTap_Client_Token", "tap-token")
        }
        // No Graph requests leave this machine: the SDK's background work is dropped.
        FacebookSdk.setExecutor { }
        FacebookSdk.setApplicationId("1234567890")
        FacebookSdk.setClientToken("fb-client-token")
        // The application id and client token are set before sdkInitialize, which needs an
        // application id to start.
        FacebookSdk.sdkInitialize(app)
        InitData.showFBLogin = true
        InitData.showGoogleLogin = true
        // TapLoginHelper is a process-wide object, so this clears any token and profile an earlier
        // test's completeLogin left, keeping the cached-token path from leaking between tests.
        TapLoginHelper.logout()
        activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
    }

    /**
     * Returns the intent of the last activity started for result without taking it off the queue;
     * callers check only its component class.
     */
    private fun click(id: Int): Intent {
        activity.findViewById<TextView>(id).performClick()
        return shadowOf(activity).peekNextStartedActivityForResult().intent
    }

    // Delivers a result for the sign-in just started, as the activity would, and reads the toast.
    private fun result(id: Int, resultCode: Int, data: Intent?): String? {
        activity.findViewById<TextView>(id).performClick()
        // Taking the queued intent lets receiveResult match the request code the activity used, so
        // the activity's own result handler runs with resultCode and data.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, resultCode, data)
        // Idling the main looper runs whatever the result handler posted, such as the toast,
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        // Gives null when no toast was shown, which the test for a hidden provider relies on.
        return ShadowToast.getLatestToast()?.view?.findViewById<TextView>(android.R.id.message)?.text?.toString()
    }

    @Test
    fun facebookButtonStartsFacebookLogin() =
        assertEquals(FacebookActivity::class.java.name, click(R.id.tv_facebook_login).component?.className)

    @Test
    fun googleButtonStartsGoogleSignIn() =
        assertEquals(SignInHubActivity::class.java.name, click(R.id.tv_google_login).component?.className)

    /**
     * The view with id tv_apple_login also launches Google's SignInHubActivity.
     */
    @Test
    fun thirdButtonStartsGoogleSignIn() =
        assertEquals(SignInHubActivity::class.java.name, click(R.id.tv_apple_login).component?.className)

    @Test
    fun facebookCancelIsReportedAsCancel() =
        assertEquals("cancel", result(R.id.tv_facebook_login, Activity.RESULT_CANCELED, null))

    /**
     * A RESULT_OK with no data reaches the Facebook SDK as an error, and the activity shows that
     * exception's message unchanged.
     */
    @Test
    fun facebookFailureShowsItsMessage() =
        assertEquals("Unexpected call to LoginManager.onActivityResult", result(R.id.tv_facebook_login, Activity.RESULT_OK, null))

    @Test
    fun googleCancelIsReportedAsCancel() =
        assertEquals("cancel", result(R.id.tv_google_login, Activity.RESULT_CANCELED, null))

    @Test
    fun googleFailureShowsItsMessage() {
        // The status goes under the googleSignInStatus extra; the toast joins its code and message
        // as "code: message".
        val data = Intent().putExtra("googleSignInStatus", Status(12500, "sign-in failed"))
        assertEquals("12500: sign-in failed", result(R.id.tv_google_login, Activity.RESULT_OK, data))
    }

    @Test
    fun googleSuccessLogsInAtTheServer() {
        val server = SdkServer()
        // The login request goes to this local server, so its URL is set before the result
        // arrives.
        SdkSettings.getInstance().serverUrl = server.start()
        val account = GoogleSignInAccount.zab("""{"id":"g-1","email":"me@gmail.com","displayName":"Me","tokenId":"id-token",
            "expirationTime":9999999999,"obfuscatedIdentifier":"g","grantedScopes":[]}""")
        result(R.id.tv_google_login, Activity.RESULT_OK, Intent().putExtra("googleSignInAccount", account))
        // The server login answers asynchronously; waitFor idles the main looper until the
        // activity finishes itself.
        waitFor { activity.isFinishing }
        server.stop()
        SdkSettings.getInstance().serverUrl = ""
        // The current user comes from the Google account's display name, with
        // GoogleSignInManager.OPEN_TYPE as its open type.
        assertEquals(listOf("Me", GoogleSignInManager.OPEN_TYPE), SdkManager.getCurrentUser()!!.let { listOf(it.userName, it.openType) })
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // The current user is shared static state, so it is cleared before the next test.
        SdkManager.setCurrentUser(null)
    }

    @Test
    fun resultOfAProviderInitDataHidesIsNotForwarded() {
        // The flag is turned off after the activity is built, so this shows it is checked when the
        // result arrives: no toast is shown for the cancel.
        InitData.showGoogleLogin = false
        assertNull(result(R.id.tv_google_login, Activity.RESULT_CANCELED, null))
    }

    @Test
    fun tapTapWithoutTokenStartsLoginAndReportsItsResult() {
        TapLoginManager.init(app)
        // With no token cached, login only starts the TapTap login, so no callback runs until
        // completeLogin.
        TapLoginManager().login(activity, tapCallback)
        assertTrue(events.isEmpty())
        TapLoginHelper.completeLogin(AccessToken("at-1", "mac-1"), "Tap User")
        // access_token and mac_key come back as accessToken and appToken, and openType is 21.
        assertEquals(listOf("success Tap User at-1 mac-1 21"), events)
    }

    @Test
    fun tapTapWithCachedTokenSucceedsAtOnce() {
        TapLoginManager.init(app)
        TapLoginManager().login(activity, tapCallback)
        TapLoginHelper.completeLogin(AccessToken("at-2", "mac-2"), "Cached")
        // The first login leaves token at-2 cached; events is cleared so only the second login is
        // checked, and it succeeds with no further completeLogin.
        events.clear()
        TapLoginManager().login(activity, tapCallback)
        assertEquals(listOf("success Cached at-2 mac-2 21"), events)
    }
}
