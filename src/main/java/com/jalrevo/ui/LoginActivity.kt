package com.jalrevo.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import androidx.fragment.app.Fragment
import com.torrora.android.sdk.R
import com.torrora.android.sdk.base.BaseActivity
import com.torrora.android.sdk.bean.QGUserData
import com.torrora.android.sdk.model.QGUserHolder
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

/**
 * The login screen a game opens: hosts the login, email login, register and reset pages and
 * does their requests at the SDK server.
 */
class LoginActivity : BaseActivity(), LoginListener, RegisterCallback, ResetPasswordListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SdkInitializer.initSdk()
        if (savedInstanceState == null) showFragment(LoginFragment())
    }

    // The login page is the root; every other page goes on the back stack.
    private fun showFragment(fragment: Fragment) {
        val transaction = supportFragmentManager.beginTransaction().replace(android.R.id.content, fragment)
        if ((fragment as? BaseFragment)?.isLoginPage() != true) transaction.addToBackStack(null)
        transaction.commit()
    }

    // Sign-in screens are started from this activity: their results go on to the page shown.
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        supportFragmentManager.findFragmentById(android.R.id.content)?.onActivityResult(requestCode, resultCode, data)
    }

    override fun showPage(page: Int) {
        if (page == 10) showFragment(EmailLoginFragment())
    }

    override fun onRegister() = showFragment(RegisterFragment.newInstance())

    override fun onForgotPassword() = showFragment(ResetPasswordFragment())

    override fun onBack() {
        supportFragmentManager.popBackStack()
    }

    override fun onLogin(email: String, password: String) =
        login("/v1/user/login", JSONObject().put("email", email).put("password", password), email)

    override fun onGuestLogin() =
        login("/v1/user/guest", JSONObject().put("deviceId", Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID) ?: ""), null)

    override fun onLoginSuccess(uid: String, userName: String, accessToken: String, appToken: String, openType: String) =
        login("/v1/user/thirdLogin", JSONObject().put("openType", openType).put("openId", uid).put("userName", userName)
            .put("accessToken", accessToken).put("appToken", appToken), null)

    override fun onRegister(email: String, password: String, code: String?, extra: String) =
        login("/v1/user/register", JSONObject().put("email", email).put("password", password).put("code", code), email)

    override fun onLoginFailed(message: String) {
        showToast(message)
        EventBus.getDefault().post(EmailCodeEvent("action.login_failed"))
    }

    override fun sendEmailCode(email: String, type: Int) = sendCode(email, type)

    override fun sendCode(email: String, type: Int) {
        request("/v1/user/sendCode", JSONObject().put("email", email).put("type", type), {
            EventBus.getDefault().post(EmailCodeEvent("send_code.success"))
        }) { msg ->
            showToast(msg)
            EventBus.getDefault().post(EmailCodeEvent("send_code.failed"))
        }
    }

    override fun resetPassword(email: String, code: String, password: String) {
        request("/v1/user/resetPassword", JSONObject().put("email", email).put("code", code).put("password", password), {
            showToast(R.string.qg_str_success)
            onBack()
        }) { msg -> showToast(msg) }
    }

    // A user in the answer is the logged-in user: saved, handed to the game, and the screen closes.
    private fun login(path: String, params: JSONObject, email: String?) {
        request(path, params, { data ->
            val user = QGUserData.fromJson(data)
            email?.let { AccountStore.getInstance().saveAccount(it) }
            SdkManager.setCurrentUser(user)
            SdkCallbacks.getSdkCallback().onLoginFinished(user, QGUserHolder(QGUserHolder.LOGIN_SUCCESS))
            finishWithOK()
        }) { msg -> onLoginFailed(msg) }
    }

    private fun request(path: String, params: JSONObject, onSuccess: (JSONObject) -> Unit, onFailed: (String) -> Unit) {
        showLoading("")
        ApiClient.post(path, params, object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                dismissLoading()
                onSuccess(result.optJSONObject("data") ?: JSONObject())
            }

            override fun onFailed(error: SdkException) {
                dismissLoading()
                onFailed(error.msg)
            }
        })
    }

    companion object {
        @JvmStatic
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, LoginActivity::class.java))
        }
    }
}
