/*
 * Shows a reset-password form and forwards its actions to the host activity, which must implement
 * ResetPasswordListener and is held weakly from onAttach. Send-code asks the listener to send a
 * code for the entered email, submit asks it to reset the password, and exit or back calls onBack.
 * Send-code results arrive as EmailCodeEvent on the main thread and start a countdown or re-enable
 * the button.
 */
package com.jalrevo.ui

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.torrora.android.sdk.R
import java.lang.ref.WeakReference
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ResetPasswordFragment : BaseFragment2() {

    /**
     * Weak so the fragment does not keep the activity alive; stays null if the host is not a
     * listener, turning every listener call into a no-op.
     */
    private var listenerRef: WeakReference<ResetPasswordListener>? = null
    private var resetForm: LoginForm? = null
    private val TAG = "GSResetPwdFragment"
    var email: String = ""

    private fun initViews(rootView: View) {
        resetForm = LoginForm(requireActivity(), rootView).apply {
            setSendCodeListener { onEmailSubmit(it) }
            setSubmitListener { onCodeSubmit(it) }
        }
        rootView.findViewById<View>(R.id.ib_exit)?.setOnClickListener {
            onExitClick(it)
        }
    }

    private fun onEmailSubmit(view: View) {
        val email = resetForm?.email
        if (email.isNullOrBlank()) return
        listenerRef?.get()?.sendCode(email, 4)
    }

    /**
     * Sends nothing unless email, password and code are all non-null and non-empty; unlike
     * onEmailSubmit, whitespace-only values still pass.
     */
    private fun onCodeSubmit(view: View) {
        val email = resetForm?.email ?: return
        if (email.isEmpty()) return

        val password = resetForm?.password ?: return
        if (password.isEmpty()) return

        val code = resetForm?.verificationCode ?: return
        if (code.isEmpty()) return

        listenerRef?.get()?.resetPassword(email, code, password)
    }

    private fun onExitClick(view: View) {
        onBackPressed()
    }

    override fun onBackPressed():Boolean {
        listenerRef?.get()?.onBack()
        return true
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is ResetPasswordListener) {
            listenerRef = WeakReference(context)
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.hw_fragment_resetpassword, container, false)
        initViews(view)
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSendEmailCodeResult(event: EmailCodeEvent) {
        Log.d(TAG, "onSendEmailCodeResult: ${event.action}")
        // Only these two actions change the form; any other action is just logged.
        when (event.action) {
            "send_code.success" -> {
                resetForm?.startCountdown(60)
            }
            "send_code.failed" -> {
                resetForm?.resetSendCodeButton()
            }
        }
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }
}
