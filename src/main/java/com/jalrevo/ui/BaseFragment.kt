package com.jalrevo.ui

import android.content.Context

/**
 * A login page: talks to its host through LoginListener.
 */
open class BaseFragment : BaseFragment2() {
    var loginListener: LoginListener? = null

    open fun isLoginPage() = false

    override fun onAttach(context: Context) {
        super.onAttach(context)
        loginListener = context as? LoginListener
    }
}
