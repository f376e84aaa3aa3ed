/*
 * Runs the registration screen. LoginForm collects the email, password and an optional
 * verification code, and its send-code and submit actions go to the RegisterCallback host, which
 * is held through a weak reference. Send-code results arrive later as an EmailCodeEvent on the
 * main thread and either start the form's countdown with 60 or reset the send button. Inputs are
 * cleared on the first start, and again on any later start after setClearInputsOnStart(true).
 */
package com.jalrevo.ui

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.torrora.android.sdk.R
import java.lang.ref.WeakReference
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class RegisterFragment : BaseFragment2() {
    private var registerForm: LoginForm? = null
    private var clearInputsOnStart = true

    private lateinit var parentView: View
    /**
     * The weak reference lets the host be collected while this fragment lives. It is set only in
     * onAttach, when the context implements RegisterCallback; otherwise every form action is
     * dropped.
     */
    private var listenerRef: WeakReference<RegisterCallback>? = null
    private var isMainlandRegion = false


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        parentView = inflater.inflate(R.layout.hw_fragment_register, container, false)
        PageTracker.track()

        setupRegisterForm()
        bindExitButton()
        return parentView
    }

    private fun setupRegisterForm() {
        val codeContainer = parentView.findViewById<LinearLayout>(R.id.ll_code)
        isMainlandRegion = RegionUtils.isMainlandRegion(requireContext())

        registerForm = LoginForm(requireActivity(), parentView).apply {
            setSendCodeListener {
                registerForm?.email?.let { email ->
                    if (email.isNotBlank()) listenerRef?.get()?.sendEmailCode(email, 1)
                }
            }
            setSubmitListener {
                val email = registerForm?.email
                val password = registerForm?.password
                if (email.isNullOrEmpty() || password.isNullOrEmpty()) return@setSubmitListener

                // A verification code is required when the product config asks for one, unless the settings skip it
                val verifyCode = if (!SdkSettings.getInstance().skipRegVerify
                    && SdkManager.getInitData()?.productConfig?.regMailVerify == true) {
                    registerForm?.verificationCode.also {
                        if (it.isNullOrEmpty()) return@setSubmitListener
                    }
                } else {
                    null
                }

                listenerRef?.get()?.onRegister(email, password, verifyCode, "")
            }
        }
    }

    private fun bindExitButton() {
        parentView.findViewById<View>(R.id.ib_exit)?.setOnClickListener {
            requireActivity().onBackPressed()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSendEmailCodeResult(event: EmailCodeEvent) {
        Log.d("GSRegisterFragment", "onSendEmailCodeResult: " + event.action)
        when (event.action) {
            "send_code.success" -> registerForm?.startCountdown(60)
            "send_code.failed" -> registerForm?.resetSendCodeButton()
            else -> {}
        }
    }

    fun setClearInputsOnStart(clear: Boolean) {
        clearInputsOnStart = clear
    }

    override fun onStart() {
        super.onStart()
        // The flag resets after clearing, so returning to this fragment keeps what was typed until
        // the flag is set again.
        if (clearInputsOnStart) {
            registerForm?.clearInputs()
            clearInputsOnStart = false
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is RegisterCallback) {
            listenerRef = WeakReference(context)
        }
    }

    companion object {
        fun newInstance() = RegisterFragment()
    }
}
