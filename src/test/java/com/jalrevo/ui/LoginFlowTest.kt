/*
 * Runs the login screens end to end against a local SdkServer by clicking real views under
 * Robolectric. Each test starts LoginActivity, waits for the init reply and navigates by clicking
 * links. It reads the outcomes from the game's SDKCallback, SdkManager, AccountStore, toasts and
 * the server's printed mails. Email codes are parsed from that printed output rather than guessed.
 */
package com.jalrevo.ui

import android.app.Activity
import android.os.Looper
import android.provider.Settings
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.*
import android.widget.*
import com.torrora.android.sdk.QuickGameManager
import com.torrora.android.sdk.R
import com.torrora.android.sdk.SdkCore
import com.torrora.android.sdk.bean.QGUserData
import com.torrora.android.sdk.model.QGUserHolder
import org.json.JSONObject
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import sdkserver.SdkServer
import java.io.*
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LoginFlowTest {
    /**
     * The server prints to this stream, and mails() reads the code mails back from it.
     */
    private val out = ByteArrayOutputStream()
    private val server = SdkServer(PrintStream(out, true))
    private val events = ArrayList<String>()
    /**
     * Holds onInitFinished as "ok error"; it stays null until the init reply arrives, which
     * start() waits for.
     */
    private var init: String? = null
    /**
     * Every screen built is kept, so tearDown can pause, stop and destroy it.
     */
    private val screens = ArrayList<ActivityController<LoginActivity>>()
    private lateinit var activity: LoginActivity

    @Before
    fun setUp() {
        SdkSettings.getInstance().serverUrl = server.start()
        // SdkInitializer reads its context from here, so this is set before any screen starts.
        SdkCore.getInstance().init(RuntimeEnvironment.getApplication())
        SdkCallbacks.setSdkCallback(object : QuickGameManager.SDKCallback {
            override fun onInitFinished(ok: Boolean, error: String) { init = "$ok $error" }
            override fun onLoginFinished(user: QGUserData?, holder: QGUserHolder?) { events += "login ${user?.userName} ${holder?.stateCode}" }
            override fun onLogout() { events += "logout" }
            override fun onGooglePlaySub(a: String?, b: String?, c: Boolean, d: Boolean) {}
        })
    }

    @After
    fun tearDown() {
        // Every singleton a test touches is reset, since these outlive the test and would leak
        // into the next one.
        screens.forEach { it.pause().stop().destroy() }
        server.stop()
        SdkSettings.getInstance().serverUrl = ""
        SdkSettings.getInstance().skipRegVerify = false
        SdkManager.setCurrentUser(null)
        SdkManager.setInitData(null)
        SdkCallbacks.setSdkCallback(null)
    }

    // Starts the screen as a game does and opens the pages behind the given links.
    private fun start(vararg links: Int) {
        activity = Robolectric.buildActivity(LoginActivity::class.java).also { screens += it }.setup().get()
        waitFor { init != null }
        // Each id is a link or button clicked in order, e.g. more-login and then register.
        links.forEach { click(it) }
    }

    private fun click(id: Int) {
        activity.findViewById<View>(id).performClick()
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * Moves the looper clock one second ahead, e.g. one countdown tick.
     */
    private fun later() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    private fun type(id: Int, text: String) = activity.findViewById<EditText>(id).setText(text)
    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()
    /**
     * Toasts here carry a view, so the text is read from its message TextView.
     */
    private fun toast() = ShadowToast.getLatestToast().view!!.findViewById<TextView>(android.R.id.message).text.toString()
    private fun user() = SdkManager.getCurrentUser()
    private fun saved() = AccountStore.getInstance().getAccountInfo()?.accounts
    private fun mails() = out.toString().lines().filter { it.startsWith("mail to=") }

    // Clicks "send code" and reads the code the server mailed.
    private fun sendCode(type: Int): String {
        val sent = mails().size
        click(R.id.btn_send_code)
        waitFor { mails().size > sent }
        // The code is the rest of the line after the type marker.
        return mails().last().substringAfter(" type=$type code=")
    }

    private fun register(email: String) {
        // Every registration uses the password secret1, which later logins rely on.
        start(R.id.tv_more_login, R.id.tv_register)
        type(R.id.et_email, email)
        type(R.id.et_password, "secret1")
        type(R.id.et_code, sendCode(1))
        click(R.id.btn_submit)
        waitFor { user() != null }
    }

    private fun login(email: String?, password: String) {
        // A null email keeps whatever the field holds, e.g. a prefilled or picked account.
        email?.let { type(R.id.et_email, it) }
        type(R.id.et_password, password)
        button().performClick()
    }

    private fun button() = activity.findViewById<View>(R.id.btn_login)

    private fun rows(): List<TextView> {
        // The dropdown's list is the first child of the latest popup, and each row's label is
        // qg_txt_login_item.
        val list = (shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView as ViewGroup).getChildAt(0) as ViewGroup
        return (0 until list.childCount).map { list.getChildAt(it).findViewById(R.id.qg_txt_login_item) }
    }

    private fun row(email: String) = rows().first { it.text == email }

    @Test
    fun registersWithTheIssuedCode() {
        register("new@mail.com")
        assertEquals("new@mail.com", user()!!.userName)
        assertEquals(listOf("login new@mail.com ${QGUserHolder.LOGIN_SUCCESS}"), events)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertTrue(activity.isFinishing)
        assertEquals(listOf("new@mail.com"), saved())
    }

    @Test
    fun skipRegVerifyRegistersWithoutACode() {
        // Both the server flag off and skipRegVerify on are set, and no code is typed.
        server.regMailVerify = false
        SdkSettings.getInstance().skipRegVerify = true
        start(R.id.tv_more_login, R.id.tv_register)
        type(R.id.et_email, "new@mail.com")
        type(R.id.et_password, "secret1")
        click(R.id.btn_submit)
        waitFor { user() != null }
    }

    @Test
    fun logoutClearsTheUserAndClosesOpenScreens() {
        register("new@mail.com")
        // A second screen is open when logout happens, and the logout event finishes it.
        start()
        SdkManager.logout()
        assertNull(user())
        assertEquals("logout", events.last())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun logsInWithTheAccountPickedFromTheDropdown() {
        register("me@mail.com")
        SdkManager.logout()
        AccountStore.getInstance().saveAccount("other@mail.com")
        start(R.id.tv_more_login)
        // The most recently saved account is prefilled.
        assertEquals("other@mail.com", text(R.id.et_email))
        click(R.id.fl_email_more)
        row("me@mail.com").performClick()
        login(null, "secret1")
        waitFor { user() != null }
        assertEquals("me@mail.com", user()!!.userName)
    }

    @Test
    fun wrongPasswordShowsTheServerErrorAndTheButtonComesBack() {
        register("me@mail.com")
        SdkManager.setCurrentUser(null)
        start(R.id.tv_more_login)
        login(null, "wrong12")
        // The button is disabled while the request is in flight and comes back with the reply.
        assertFalse(button().isClickable)
        waitFor { button().isClickable }
        assertEquals("wrong email or password", toast())
        assertNull(user())
        // Lets a second pass before retrying on the same button.
        later()
        login(null, "secret1")
        waitFor { user() != null }
    }

    @Test
    fun resetsThePasswordWithANewCodeAndLogsInWithTheNewOne() {
        register("me@mail.com")
        SdkManager.logout()
        start(R.id.tv_more_login, R.id.tv_forgot)
        type(R.id.et_email, "me@mail.com")
        type(R.id.et_password, "newpass1")
        type(R.id.et_code, sendCode(4))
        click(R.id.btn_submit)
        // A successful reset returns to the email login page with a Success toast.
        waitFor { activity.supportFragmentManager.findFragmentById(android.R.id.content) is EmailLoginFragment }
        assertEquals("Success", toast())
        login(null, "newpass1")
        waitFor { user() != null }
        assertEquals("me@mail.com", user()!!.userName)
    }

    @Test
    fun guestLogin() {
        start()
        // Gives the device a fixed ANDROID_ID before the guest login.
        Settings.Secure.putString(activity.contentResolver, Settings.Secure.ANDROID_ID, "device-1")
        click(R.id.tv_guest_login)
        waitFor { activity.isFinishing }
        assertEquals("guest", user()!!.openType)
        assertEquals(listOf("login ${user()!!.userName} ${QGUserHolder.LOGIN_SUCCESS}"), events)
        // Guest accounts are not saved to the account list.
        assertNull(saved())
    }

    @Test
    fun emptyOrMalformedInputShowsItsTipAndSendsNothing() {
        // Clicks login with both fields empty.
        start(R.id.tv_more_login, R.id.btn_login)
        assertEquals("Please enter your email address", text(R.id.tv_tips_email))
        assertEquals("Please enter your password", text(R.id.tv_tips_password))
        later()
        // "me@mail" has no dot and ending, and "12345" is five characters, so both fail
        // validation.
        login("me@mail", "12345")
        assertEquals("Please enter a valid email address", text(R.id.tv_tips_email))
        assertEquals("The password must be 6 to 20 characters", text(R.id.tv_tips_password))
        Thread.sleep(200)
        idle()
        assertTrue(button().isClickable)
        // A clickable button and no toast show that no request was sent.
        assertNull(ShadowToast.getLatestToast())
    }

    @Test
    fun passwordReportsValidityAndTheEyeShowsHidesAndClearEmptiesIt() {
        start(R.id.tv_more_login)
        val valid = ArrayList<Boolean>()
        // A second AccountInputView bound to the same views receives the validity reports.
        AccountInputView(activity, activity.window.decorView).listener = object : AccountInputView.PasswordValidityListener {
            override fun onValidityChanged(isValid: Boolean) { valid += isValid }
        }
        type(R.id.et_password, "secre")
        type(R.id.et_password, "secret1")
        // "secre" is 5 characters and invalid, while "secret1" is 7 characters and valid.
        assertEquals(listOf(false, true), valid)
        val password = activity.findViewById<EditText>(R.id.et_password)
        click(R.id.iv_password_eye)
        assertSame(HideReturnsTransformationMethod.getInstance(), password.transformationMethod)
        click(R.id.iv_password_eye)
        assertSame(PasswordTransformationMethod.getInstance(), password.transformationMethod)
        click(R.id.iv_password_clear)
        assertEquals("", password.text.toString())
        // Clearing empties the field and hides the eye.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.iv_password_eye).visibility)
    }

    @Test
    fun validators() {
        // a@b lacks a dot and two-letter ending, and the space fails the part before @. Lengths 5
        // and 21 fall outside 6..20, and codes need exactly six digits.
        assertEquals(listOf(true, false, false), listOf("a.b+c@mail.co", "a@b", "a b@mail.com").map { Validators.isValidEmail(it) })
        assertEquals(listOf(false, true, true, false), listOf(5, 6, 20, 21).map { Validators.isValidPassword("x".repeat(it)) })
        assertEquals(listOf(true, false, false), listOf("012345", "12345", "12345a").map { Validators.isValidCode(it) })
    }

    @Test
    fun registerFormDropsCjkAndCountsDownUntilASendFails() {
        start(R.id.tv_more_login, R.id.tv_register)
        type(R.id.et_password, "ab中文cd12")
        // The CJK characters are dropped from the password as it is typed.
        assertEquals("abcd12", text(R.id.et_password))
        type(R.id.et_email, "new@mail.com")
        sendCode(1)
        val button = activity.findViewById<TextView>(R.id.btn_send_code)
        waitFor { !button.isEnabled }
        val left = button.text.toString().removeSuffix("s").toInt()
        // The countdown starts at 60, or at 59 if a tick has already passed.
        assertTrue(left in 59..60)
        later()
        assertEquals("${left - 1}s", button.text.toString())
        // With the server gone the next send fails, and the button resets to Send code.
        server.stop()
        activity.sendEmailCode("new@mail.com", 1)
        waitFor { button.isEnabled }
        assertEquals("Send code", button.text.toString())
    }

    @Test
    fun dropdownSelectsAndRemovesSavedAccounts() {
        listOf("c@mail.com", "b@mail.com", "a@mail.com").forEach { AccountStore.getInstance().saveAccount(it) }
        start(R.id.tv_more_login, R.id.fl_email_more)
        // The accounts were saved as c, b, a, so the last saved, a, is prefilled and listed first.
        assertEquals("a@mail.com", text(R.id.et_email))
        (row("b@mail.com").parent as View).findViewById<View>(R.id.qg_img_login_info_delete).performClick()
        // Deleting a row removes it from the store and from the list together.
        assertEquals(listOf("a@mail.com", "c@mail.com"), saved())
        assertEquals(listOf("a@mail.com", "c@mail.com"), rows().map { it.text.toString() })
        row("c@mail.com").performClick()
        assertEquals("c@mail.com", text(R.id.et_email))
        // Picking a row fills the field and closes the popup.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.isShowing)
    }

    @Test
    fun initSdkLoadsTheServersInitData() {
        server.regMailVerify = false
        server.closeBdMailVerify = true
        start()
        val config = SdkManager.getInitData()!!.productConfig
        // Success arrives as true with an empty error, so init reads "true ".
        assertEquals(listOf("true ", false, true), listOf(init, config.regMailVerify, config.closeBdMailVerify))
    }

    @Test
    fun unreachableServerReachesTheCallerAsFailure() {
        // The connection to port 1 on the loopback address fails, so every request fails.
        SdkSettings.getInstance().serverUrl = "http://127.0.0.1:1"
        var error: SdkException? = null
        ApiClient.post("/v1/init", JSONObject(), object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {}
            override fun onFailed(e: SdkException) { error = e }
        })
        start(R.id.tv_more_login)
        waitFor { error != null }
        // A failed connection surfaces as code -1.
        assertEquals(-1, error!!.code)
        assertEquals("false ${error!!.msg}", init)
        login("me@mail.com", "secret1")
        waitFor { button().isClickable }
        // The same failure text reaches the login toast.
        assertEquals(error!!.msg, toast())
    }
}
