/*
 * Binds an e-mail, password and verification-code login form found in a parent view, keeps its
 * inputs filtered and its icons in step with the typed text. The constructor looks up every view
 * by id and wires all listeners once; each text watcher updates its icons and then reruns
 * checkFormValid. Callers read email, password and verificationCode, each of which shows a toast
 * and yields "" on bad input. Click handling is plugged in later through setSubmitListener and
 * setSendCodeListener. startCountdown and resetSendCodeButton share countDownTimer, which drives
 * the send-code button's label and enabled state.
 */
package com.jalrevo.ui

import android.app.Activity
import android.os.CountDownTimer
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import com.torrora.android.sdk.R
import com.torrora.android.sdk.SdkCore
import java.lang.ref.WeakReference

/**
 * The activity is held both directly and through a weak reference; toasts read only the weak one.
 */
class LoginForm(activity: Activity?, parentView: View) {
    private var activity: Activity? = activity
    /**
     * While true, the password watcher leaves the eye icon's visibility unchanged.
     */
    private var codeLogin: Boolean = false
    private var codeInput: EditText? = null
    private var codeLayout: LinearLayout? = null
    private var emailClear: ImageView? = null
    var emailInput: EditText? = null
        private set
    private var emailLayout: LinearLayout? = null
    private var passwordClear: ImageView? = null
    private var sendCodeButton: Button? = null
    private var sendCodeListener: View.OnClickListener? = null
    private var submitButton: Button? = null
    private var submitListener: View.OnClickListener? = null
    private var passwordEye: ImageView? = null
    private var passwordInput: EditText? = null
    private var passwordLayout: LinearLayout? = null
    private var rootView: View? = null

    /**
     * Toasts receive whatever this reference still holds, which is null once the activity has been
     * collected.
     */
    private val activityRef: WeakReference<Activity?> = WeakReference(activity)
    private var countDownTimer: CountDownTimer? = null

    /**
     * An id missing from the layout leaves its field null, and later uses go through null checks.
     * The lookups must come before setupListeners, which attaches to these fields.
     */
    init {
        rootView = parentView
        passwordLayout = parentView.findViewById(R.id.ll_password)
        emailLayout = parentView.findViewById(R.id.ll_email)
        codeLayout = parentView.findViewById(R.id.ll_code)
        passwordInput = parentView.findViewById(R.id.et_password)
        emailInput = parentView.findViewById(R.id.et_email)
        codeInput = parentView.findViewById(R.id.et_code)
        emailClear = parentView.findViewById(R.id.iv_email_clear)
        passwordClear = parentView.findViewById(R.id.iv_password_clear)
        passwordEye = parentView.findViewById(R.id.iv_password_eye)
        submitButton = parentView.findViewById(R.id.btn_submit)
        sendCodeButton = parentView.findViewById(R.id.btn_send_code)
        setupListeners()
    }

    private fun setupListeners() {
        // Passwords keep at most 20 characters and e-mails 50, each also passing through the
        // no-emoji filter.
        passwordInput?.filters = arrayOf<InputFilter?>(
            InputFilters.noEmojiFilter(),
            InputFilter.LengthFilter(20)
        )
        emailInput?.filters = arrayOf<InputFilter?>(
            InputFilters.noEmojiFilter(),
            InputFilter.LengthFilter(50)
        )

        emailInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(editable: Editable) {
                // The clear icon shows only while the field holds text.
                var visibility = View.VISIBLE
                if ("" == (emailInput?.text.toString())) {
                    visibility = View.GONE
                }
                emailClear?.visibility = visibility
                checkFormValid()
            }
        })

        emailInput?.setOnClickListener { v: View? ->
            onEmailClick(v)
        }
        // Focus swaps the row background between the selected and selector drawables; the password
        // and code rows below do the same.
        emailInput?.onFocusChangeListener = View.OnFocusChangeListener { view: View?, hasFocus: Boolean ->
            emailLayout?.setBackgroundResource(if (hasFocus) R.drawable.gs_input_box_bg_selected else R.drawable.gs_input_box_bg_selector)
        }
        passwordInput?.onFocusChangeListener = View.OnFocusChangeListener { view: View?, hasFocus: Boolean ->
            passwordLayout?.setBackgroundResource(if (hasFocus) R.drawable.gs_input_box_bg_selected else R.drawable.gs_input_box_bg_selector)
        }
        codeInput?.onFocusChangeListener = View.OnFocusChangeListener { view: View?, hasFocus: Boolean ->
            codeLayout?.setBackgroundResource(if (hasFocus) R.drawable.gs_input_box_bg_selected else R.drawable.gs_input_box_bg_selector)
        }
        // Setting empty text fires the watcher above, which hides this icon again and rechecks the
        // form.
        emailClear?.setOnClickListener(View.OnClickListener { emailInput?.setText("") })

        passwordInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(editable: Editable) {
                // Strip CJK ideographs from the password
                if (editable.length > 0) {
                    // Deleting at index shifts the next character into index, so index advances only
                    // when nothing was removed; "a中b" becomes "ab". Each delete re-enters this watcher,
                    // which then finds nothing left to remove.
                    var index = 0
                    while (index < editable.length) {
                        val ch = editable[index]
                        if (ch >= '\u4E00' && ch < '\uA000') {
                            editable.delete(index, index + 1)
                        } else {
                            index++
                        }
                    }
                }
                // Visibility is decided after stripping, so a password made only of ideographs
                // ends empty and hides both icons.
                val isEmpty = "" == passwordInput?.text.toString()
                val visibility = if (isEmpty) View.GONE else View.VISIBLE
                if (!codeLogin) {
                    passwordEye?.visibility = visibility
                }
                passwordClear?.setVisibility(visibility)
                checkFormValid()
            }
        })
        passwordEye?.setOnClickListener(View.OnClickListener {
            // isVisible is true for any transformation other than HideReturns, so the first click
            // reveals the text with the open eye, and the next masks it with the closed eye.
            val isVisible = passwordInput?.transformationMethod !== HideReturnsTransformationMethod.getInstance()
            passwordInput?.transformationMethod = if (isVisible) {
                HideReturnsTransformationMethod.getInstance()
            } else {
                PasswordTransformationMethod.getInstance()
            }
            val editable = passwordInput?.text
            if (passwordInput != null && editable != null) {
                // Puts the cursor after the last character, e.g. at position 8 for an 8-character
                // password.
                passwordInput!!.setSelection(editable.length)
            }
            if (passwordEye != null) {
                passwordEye!!.setImageResource(if (isVisible) R.drawable.hw_eye_open else R.drawable.hw_eye_close)
            }
        })
        passwordClear?.setOnClickListener(View.OnClickListener {
            passwordInput?.setText("")
        })

        codeInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(editable: Editable) {
                checkFormValid()
            }
        })
        // The listener is looked up at click time, so setSubmitListener may run after
        // construction; with none set the click does nothing.
        submitButton?.setOnClickListener(View.OnClickListener { view ->
            submitListener?.onClick(view)
        })

        sendCodeButton?.setOnClickListener(View.OnClickListener { view ->
            if (emailInput == null || Validators.isValidEmail(this.email)) {
                sendCodeListener?.onClick(view)
            }
        })
    }

    // Clicks on the e-mail field need no handling
    private fun onEmailClick(view: View?) {
    }

    private fun getSdkString(resId: Int): String {
        // Resolves text through the context held by SdkCore rather than through the form's
        // activity.
        return SdkCore.getInstance().getContext().getResources().getString(resId)
    }

    /**
     * A field absent from the layout counts as valid. The code field also counts as valid while
     * its row is GONE.
     */
    private fun checkFormValid(): Boolean {
        val emailValid = emailInput == null || Validators.isValidEmail(emailInput?.text.toString())
        val passwordValid = passwordInput == null || Validators.isValidPassword(passwordInput?.text.toString())
        // With the code row GONE even an empty code passes, so a valid e-mail and password alone
        // return true.
        val codeValid = codeInput == null || codeLayout?.visibility == View.GONE || Validators.isValidCode(codeInput?.text.toString())
        return emailValid && passwordValid && codeValid
    }

    /**
     * Every read of an invalid address shows another toast and returns "".
     */
    val email: String
        get() {
            var email = emailInput?.text.toString()
            if (!Validators.isValidEmail(email)) {
                ToastHelper.showToast(activityRef.get(), getSdkString(R.string.hw_error_email_invalid))
                email = ""
            }
            return email
        }

    /**
     * Cancelling before the label is restored stops a later onFinish from changing it; with no
     * countdown running, only the label and enabled state are reset.
     */
    fun resetSendCodeButton() {
        if (countDownTimer != null) {
            countDownTimer?.cancel()
            countDownTimer = null
        }
        sendCodeButton?.setText(getSdkString(R.string.hw_msg_email_code))
        sendCodeButton?.setEnabled(true)
    }

    fun setSendCodeListener(listener: View.OnClickListener?) {
        sendCodeListener = listener
    }

    fun setSubmitListener(listener: View.OnClickListener?) {
        submitListener = listener
    }

    /**
     * Every read of a password that Validators rejects shows a toast and returns "".
     */
    val password: String
        get() {
            var password = passwordInput?.text.toString()
            if (!Validators.isValidPassword(password)) {
                ToastHelper.showToast(activityRef.get(), getSdkString(R.string.hw_error_password_invalid))
                password = ""
            }
            return password
        }

    /**
     * Each setText fires that field's watcher, so the icons hide and validity is rechecked.
     */
    fun clearInputs() {
        passwordInput?.setText("")
        emailInput?.setText("")
        codeInput?.setText("")
    }

    fun startCountdown(seconds: Int) {
        // Seconds become milliseconds as a Long, e.g. 60 gives 60000 with one tick per 1000.
        val countdownTime = seconds * 1000L
        sendCodeButton?.setEnabled(false)
        countDownTimer = object : CountDownTimer(countdownTime, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                // Integer division drops the fraction, e.g. 59999 ms shows "59s".
                sendCodeButton?.setText((millisUntilFinished / 1000).toString() + "s")
            }

            // Restores the same label and enabled state as resetSendCodeButton, but leaves
            // countDownTimer holding this timer.
            override fun onFinish() {
                sendCodeButton?.setText(getSdkString(R.string.hw_msg_email_code))
                sendCodeButton?.setEnabled(true)
            }
        }
        countDownTimer?.start()
    }

    /**
     * Returns the typed code when it is valid. Otherwise, if the init config sets closeBdMailVerify, the
     * fixed "000000" is returned instead. Failing both, a toast says the code is empty or invalid
     * and "" is returned; a missing code field gets the invalid message.
     */
    val verificationCode: String
        get() {
            if (codeInput != null && Validators.isValidCode(codeInput?.text.toString())) {
                return codeInput?.text.toString()
            }
            // Comparing with true treats missing init data, a missing productConfig or a missing
            // flag as off.
            if (SdkManager.getInitData()?.productConfig?.closeBdMailVerify == true) {
                return "000000"
            }
            // An absent field or non-empty text picks the invalid message, e.g. "12"; only an
            // empty field, "", picks the empty message.
            val resId =
                if ((codeInput == null || !codeInput!!.text.toString().isEmpty())) R.string.hw_error_code_invalid else R.string.hw_error_code_empty
            ToastHelper.showToast(activityRef.get(), getSdkString(resId))
            return ""
        }
}
