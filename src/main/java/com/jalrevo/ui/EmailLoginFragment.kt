/*
 * Shows the email login screen and passes the user's actions to loginListener: forgotten password,
 * register, and login with email and password. Views are looked up once in onCreateView by
 * bindViews, then bindListeners wires the clicks, so bindViews must run first or the listeners
 * attach to null fields. After a login request the login button stops taking clicks. It takes
 * clicks again only when an EmailCodeEvent with the login-failed action arrives on the main
 * thread. onStop dismisses any popup of the account input view.
 */
package com.jalrevo.ui

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.torrora.android.sdk.R
import com.torrora.android.sdk.http.bean.InitData
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class EmailLoginFragment : BaseFragment(), View.OnClickListener {

    private var accountInputView: AccountInputView? = null
    private var registerText: TextView? = null
    private var forgotRegisterLayout: LinearLayout? = null
    private var forgetText: TextView? = null
    private var loginBtn: TextView? = null
    private var emailPasswordLayout: LinearLayout? = null
    private var titleView: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The SDK is initialised when the fragment is created, before its view exists.
        SdkInitializer.initSdk()
    }

    override fun onClick(v: View) {

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Log.d("GSLoginFragment", "onCreateView")
        val rootView: View = inflater.inflate(R.layout.hw_fragment_email_login, container, false)
        bindViews(rootView)
        bindListeners()
        return rootView
    }

    private val isBusy: Boolean
        get() {
            return false
        }

    private fun bindViews(rootView: View) {
        val activity: FragmentActivity = requireActivity()
        accountInputView = AccountInputView(activity, rootView)
        titleView = rootView.findViewById<TextView>(R.id.tv_title)
        forgetText = rootView.findViewById<TextView>(R.id.tv_forgot)
        registerText = rootView.findViewById<TextView>(R.id.tv_register)
        loginBtn = rootView.findViewById<TextView>(R.id.btn_login)
        emailPasswordLayout = rootView.findViewById<LinearLayout>(R.id.email_password_layout)
        forgotRegisterLayout = rootView.findViewById<LinearLayout>(R.id.ll_forgot_regist)

        val ibExit: View? = rootView.findViewById<View>(R.id.ib_exit)
        if (ibExit != null) {
            ibExit.setOnClickListener(View.OnClickListener { v ->
                onBackPressed()
            })
        }

        // When the init data turns email login off, the email and password inputs, the
        // forgot/register row and the login button are all hidden. The exit button stays, and the
        // title stays unless the settings below hide it.
        if (!InitData.showEmailLogin) {
            emailPasswordLayout?.visibility = View.GONE
            forgotRegisterLayout?.visibility = View.GONE
            loginBtn?.visibility = View.GONE
        }
        titleView?.visibility = if (!SdkSettings.getInstance().hideTitle) View.VISIBLE else View.GONE
    }

    private fun bindListeners() {
        forgetText?.setOnClickListener(View.OnClickListener { v ->
            if (isBusy) return@OnClickListener
            loginListener?.onForgotPassword()
        })
        registerText?.setOnClickListener(View.OnClickListener { v ->
            if (isBusy) return@OnClickListener
            loginListener?.onRegister()
        })
        loginBtn?.setOnClickListener(ThrottledClickListener { v ->
            if (isBusy) return@ThrottledClickListener
            val email: String? = accountInputView?.email
            val password: String? = accountInputView?.password
            // Both fields must be non-empty, otherwise the tap is ignored without any message;
            // this is what makes the !! on the next line reach only non-null values.
            if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) return@ThrottledClickListener
            loginListener?.onLogin(email!!, password!!)
            // Blocked after the request is sent so repeated taps send no further logins;
            // onMessageEvent unblocks it on failure, and nothing in this fragment unblocks it on
            // success.
            loginBtn?.isClickable = false
        })

        // Dims the touched view while pressed; created here but not attached to any view
        val touchListener: View.OnTouchListener =
            View.OnTouchListener { v, event ->
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        v.alpha = 0.6f
                        return@OnTouchListener false
                    }

                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> v.alpha = 1.0f
                }
                false
            }
    }

    override fun onBackPressed(): Boolean {
        // Pops the back stack and reports the press as handled; the exit button also routes
        // through here.
        fragmentManager?.popBackStack()
        return true
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EmailCodeEvent) {
        // Any other action leaves the login button as it is.
        if ("action.login_failed" == event.action) {
            loginBtn?.isClickable = true
        }
    }

    override fun onStop() {
        Log.d("GSLoginFragment", "onStop")
        accountInputView?.dismissPopup()
        super.onStop()
    }

    companion object {
    }
}
