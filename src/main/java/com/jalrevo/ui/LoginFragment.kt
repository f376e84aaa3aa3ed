/*
 * Shows the login screen and turns each button tap into a login attempt. Facebook and one Google
 * path go through lazily built helpers, and the other Google path goes through
 * GoogleSignInManager. Guest and more-options taps go straight to loginListener. Helper and
 * GoogleSignInManager results arrive in loginCallback, which forwards them to loginListener.
 * Activity results are passed on only to the providers enabled in InitData.
 */
package com.jalrevo.ui

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.torrora.android.sdk.R
import com.torrora.android.sdk.http.bean.InitData

class LoginFragment : BaseFragment() {

    private var facebookButton: View? = null
    private var googleButton: View? = null
    private var appleButton: View? = null
    private var guestButton: View? = null
    private var moreButton: View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        Log.d("LoginFragmentV2", "onCreateView")
        val view = inflater.inflate(R.layout.hw_fragment_main_login, container, false)
        bindViews(view)
        initClickListeners()
        initData()
        return view
    }

    private fun bindViews(view: View) {
        facebookButton = view.findViewById(R.id.tv_facebook_login)
        googleButton = view.findViewById(R.id.tv_google_login)
        appleButton = view.findViewById(R.id.tv_apple_login)
        guestButton = view.findViewById(R.id.tv_guest_login)
        moreButton = view.findViewById(R.id.tv_more_login)
    }

    private fun initClickListeners() {
        // A view missing from the layout stays null and simply gets no listener.
        facebookButton?.setOnClickListener { onFacebookClick(it) }
        googleButton?.setOnClickListener { onGoogleSignIn(it) }
        appleButton?.setOnClickListener { onGoogleLogin(it) }
        guestButton?.setOnClickListener { onGuestClick(it) }
        moreButton?.setOnClickListener { onEmailClick(it) }
    }

    /**
     * Lazy creation runs after construction, so loginCallback, declared further down, is already
     * set when setLoginCallback reads it.
     */
    private val googleLogin by lazy {
        GoogleLoginHelper().apply {
            setLoginCallback(loginCallback)
        }
    }
    private val facebookLogin by lazy {
        FacebookLoginHelper().apply {
            setLoginCallback(loginCallback)
        }
    }

    private fun initData() {
    }

    private val loginCallback = object : LoginCallback {
        override fun onSuccess(
            uid: String,
            userName: String,
            accessToken: String,
            appToken: String,
            openType: String
        ) {
            loginListener?.onLoginSuccess(uid, userName, accessToken, appToken, openType)
        }

        override fun onCancel(openType: String) {
            // Cancellation is reported as a failure with the message "cancel"; openType is not
            // forwarded.
            loginListener?.onLoginFailed("cancel")
        }

        override fun onFailure(openType: String, message: String) {
            // The provider's message is passed through unchanged and openType is dropped.
            loginListener?.onLoginFailed(message)
        }
    }

    override fun isLoginPage() = true

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Reading facebookLogin here builds the helper if no Facebook tap has done so yet.
        if (InitData.showFBLogin) {
            facebookLogin.onActivityResult(requestCode, resultCode, data)
        }

        // Google results go to GoogleSignInManager, the path used by the Google button; the
        // googleLogin helper receives no activity result here.
        if (InitData.showGoogleLogin) {
            GoogleSignInManager.onActivityResult(requireActivity(), requestCode, resultCode, data)
        }

    }

    private fun onGuestClick(v: View) {
        Log.d("LoginFragmentV2", "guest")
        loginListener?.onGuestLogin()
    }

    private fun onEmailClick(v: View) {
        Log.d("LoginFragmentV2", "email")
        loginListener?.showPage(10)
    }

    private fun onFacebookClick(v: View) {
        Log.d("LoginFragmentV2", "facebookTV")
        facebookLogin.login(activity)
    }

    private fun onGoogleSignIn(v: View) {
        Log.d("LoginFragmentV2", "googleTV")
        // requireActivity throws IllegalStateException if the fragment is not attached; the helper
        // paths instead pass the nullable activity.
        GoogleSignInManager.login(requireActivity(), loginCallback)
    }

    private fun onGoogleLogin(v: View) {
        Log.d("LoginFragmentV2", "googleTV")
        googleLogin.login(activity)
    }

    companion object
}
