/*
 * Manages a sign-in form's email and password fields, which are found by ID in a parent view
 * passed to the constructor. On construction it wires focus, click and text listeners, applies
 * input filters and fills the email field from the saved accounts that pass email validation.
 * Typing resets each field's alert and tip to the hint state. The email and password getters
 * re-validate on each read and switch the alert, tip and background into an error or normal state.
 * A single popupWindow reference holds the saved-account dropdown: focus changes, clicks and
 * selection dismiss it, and deleting rows resizes it.
 */
package com.jalrevo.ui

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.ScrollView
import android.widget.TextView
import com.torrora.android.sdk.R
import java.lang.ref.WeakReference

/**
 * Controls the email and password inputs of a form: saved-account dropdown, password masking, and clear/eye actions.
 */
class AccountInputView(activity: Activity, parentView: View) {
    /**
     * Called after every password edit with true once the text is at least 6 characters long, for
     * example "abc12" gives false and "abc123" gives true; it does not consult Validators.
     */
    interface PasswordValidityListener {
        fun onValidityChanged(isValid: Boolean)
    }

    /**
     * Saved accounts that passed Validators.isValidEmail at construction. The dropdown is built
     * from this list, and deletions from the dropdown remove entries from it.
     */
    private val accounts: MutableList<String> = mutableListOf()
    /**
     * The most recently created dropdown, or null before one is shown; showAccountPopup replaces
     * it each time.
     */
    private var popupWindow: PopupWindow? = null
    /**
     * Held weakly, so the validators fall back to Color.YELLOW or Color.WHITE when the activity is
     * no longer reachable.
     */
    private var activityRef: WeakReference<Activity>? = WeakReference(activity)

    private var emailLayout: LinearLayout? = parentView.findViewById(R.id.ll_email)
    private var emailInput: EditText? = parentView.findViewById(R.id.et_email)
    private var emailClear: ImageView? = parentView.findViewById(R.id.iv_email_clear)
    private var emailAlert: ImageView? = parentView.findViewById(R.id.iv_email_alert)
    private var emailTips: TextView? = parentView.findViewById(R.id.tv_tips_email)
    private var passwordLayout: LinearLayout? = parentView.findViewById(R.id.ll_password)
    private var passwordInput: EditText? = parentView.findViewById(R.id.et_password)
    private var passwordTips: TextView? = parentView.findViewById(R.id.tv_tips_password)
    private var passwordAlert: ImageView? = parentView.findViewById(R.id.iv_password_alert)
    private var passwordClear: ImageView? = parentView.findViewById(R.id.iv_password_clear)
    private var passwordEye: ImageView? = parentView.findViewById(R.id.iv_password_eye)
    private var emailMore: FrameLayout? = parentView.findViewById(R.id.fl_email_more)
    private var emailMoreIcon: ImageView? = parentView.findViewById(R.id.iv_email_more)

    /**
     * Receives the length-based validity result from the password TextWatcher.
     */
    var listener: PasswordValidityListener? = null

    init {
        emailInput?.setOnFocusChangeListener { view, hasFocus -> onEmailFocusChanged(view, hasFocus) }
        passwordInput?.setOnFocusChangeListener { view, hasFocus -> onPasswordFocusChanged(view, hasFocus) }
        // Email input passes the emoji filter first, then is capped at 50 characters.
        emailInput?.filters = arrayOf(InputFilters.noEmojiFilter(), InputFilter.LengthFilter(50))
        emailInput?.setOnClickListener { view -> onEmailClick(view) }
        emailClear?.setOnClickListener { view -> clearEmail(view) }
        emailInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Any edit, including a programmatic setText, clears the error alert and restores the
            // hint tip; an empty field hides both the clear button and the tip.
            override fun afterTextChanged(s: Editable?) {
                emailAlert?.visibility = View.GONE
                emailTips?.visibility = View.VISIBLE
                emailTips?.setTextColor(activity.resources.getColor(R.color.hw_inputBox_hint_textColor))
                emailTips?.text = activity.resources.getString(R.string.hw_inputBox_email_hint)
                if ("" != s?.toString()) {
                    emailClear?.visibility = View.VISIBLE
                } else {
                    emailClear?.visibility = View.GONE
                    emailTips?.visibility = View.GONE
                }
            }
        })
        // Password input passes the emoji filter first, then is capped at 20 characters.
        passwordInput?.filters = arrayOf(InputFilters.noEmojiFilter(), InputFilter.LengthFilter(20))
        passwordInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Same reset as the email watcher, but the eye toggle is shown or hidden together with
            // the clear button.
            override fun afterTextChanged(editable: Editable?) {
                passwordAlert?.setVisibility(View.GONE)
                passwordTips?.setVisibility(View.VISIBLE)
                passwordTips?.setTextColor(activity.getResources().getColor(R.color.hw_inputBox_hint_textColor))
                passwordTips?.setText(activity.getResources().getString(R.string.hw_inputBox_password_hint))
                if ("" != editable?.toString()) {
                    passwordClear?.setVisibility(View.VISIBLE)
                    passwordEye?.setVisibility(View.VISIBLE)
                } else {
                    passwordClear?.setVisibility(View.GONE)
                    passwordEye?.setVisibility(View.GONE)
                    passwordTips?.setVisibility(View.GONE)
                }
                listener?.onValidityChanged((editable?.length ?: 0) >= 6)
            }
        })
        passwordClear?.setOnClickListener { view -> clearPassword(view) }
        passwordEye?.setOnClickListener { view -> onPasswordEyeClick(view) }
        emailMore?.setOnClickListener { view -> onEmailMoreClick(view) }

        // Only entries that pass email validation are kept. Zero kept hides the dropdown button.
        // Exactly one fills the field without a dropdown. Two or more fill the field with the
        // first entry and enable the dropdown button.
        val info = AccountStore.getInstance().getAccountInfo()
        val savedAccounts = info?.accounts
        if (savedAccounts != null && savedAccounts.isNotEmpty()) {
            for (account in savedAccounts) {
                if (Validators.isValidEmail(account)) {
                    accounts.add(account)
                }
            }
            if (accounts.size == 0) {
                emailMore?.visibility = View.GONE
            } else if (accounts.size != 1) {
                emailMore?.visibility = View.VISIBLE
                emailMore?.isClickable = true
                emailMore?.isFocusable = true
                emailClear?.visibility = View.GONE
                emailInput?.setText(accounts[0])
            } else {
                emailInput?.setText(accounts[0])
                emailMore?.visibility = View.GONE
            }
        } else {
            emailMore?.visibility = View.GONE
        }
    }

    /**
     * Reading this runs validatePassword, which updates the alert and tip views. It returns ""
     * instead of the text when validation fails, so an empty result means invalid or empty.
     */
    val password: String
        get() = if (validatePassword()) passwordInput?.getText().toString() else ""

    /**
     * Like password: each read validates and updates the email error views, returning "" on
     * failure.
     */
    val email: String
        get() = if (validateEmail()) emailInput?.getText().toString() else ""

    fun dismissPopup() {
        popupWindow?.dismiss()
    }

    /**
     * The keyboard is hidden using the decor view's window token, so it closes whichever field
     * currently has focus.
     */
    private fun hideKeyboard(activity: Activity) {
        val inputMethodManager = activity.applicationContext.getSystemService(
            Context.INPUT_METHOD_SERVICE
        ) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(activity.window.decorView.windowToken, 0)
    }

    /**
     * When the field gains focus, an open dropdown is closed. The background switches to the
     * selected drawable while focused and back to the selector drawable on blur.
     */
    private fun onEmailFocusChanged(view: View?, hasFocus: Boolean) {
        if (hasFocus) {
            val popup = popupWindow
            if (popup != null && popup.isShowing) {
                popupWindow?.dismiss()
            }
        }
        val layout = emailLayout ?: return
        layout.setBackgroundResource(
            if (hasFocus) {
                R.drawable.gs_input_box_bg_selected
            } else {
                R.drawable.gs_input_box_bg_selector
            }
        )
    }

    /**
     * Mirrors onEmailFocusChanged for the password row, so moving into the password field also
     * closes the account dropdown.
     */
    private fun onPasswordFocusChanged(view: View?, hasFocus: Boolean) {
        if (hasFocus) {
            val popup = popupWindow
            if (popup != null && popup.isShowing) {
                popupWindow?.dismiss()
            }
        }
        val layout = passwordLayout ?: return
        layout.setBackgroundResource(
            if (hasFocus) {
                R.drawable.gs_input_box_bg_selected
            } else {
                R.drawable.gs_input_box_bg_selector
            }
        )
    }

    private fun onEmailClick(view: View?) {
        val popup = popupWindow
        if (popup != null && popup.isShowing) {
            popupWindow?.dismiss()
        }
    }

    private fun onPasswordEyeClick(view: View?) {
        // Any transformation other than the HideReturns singleton, including the password mask,
        // counts as hidden, so the click reveals; otherwise it masks.
        if (passwordInput?.getTransformationMethod() != HideReturnsTransformationMethod.getInstance()) {
            showPassword()
        } else {
            hidePassword()
        }
    }

    fun showPassword() {
        passwordInput?.setTransformationMethod(HideReturnsTransformationMethod.getInstance())
        val length = passwordInput?.text?.length ?: 0
        // Moves the cursor back to the end of the text after the transformation is swapped.
        passwordInput?.setSelection(length)
        passwordEye?.setImageResource(R.drawable.hw_eye_open)
    }

    fun hidePassword() {
        passwordInput?.setTransformationMethod(PasswordTransformationMethod.getInstance())
        val length = passwordInput?.text?.length ?: 0
        passwordInput?.setSelection(length)
        passwordEye?.setImageResource(R.drawable.hw_eye_close)
    }

    private fun clearPassword(view: View?) {
        // Setting empty text fires the watcher, which hides the clear and eye buttons and reports
        // validity false.
        passwordInput?.setText("")
    }

    private fun clearEmail(view: View?) {
        emailInput?.setText("")
    }

    /**
     * Shows the alert icon and an error tip chosen by emptiness: one message for an empty field
     * and another for non-empty text that Validators rejects. On success it restores the hint tip
     * and the unfocused background.
     */
    private fun validatePassword(): Boolean {
        val password = passwordInput?.getText().toString()
        val isValid = Validators.isValidPassword(password)
        if (!isValid) {
            passwordAlert?.visibility = View.VISIBLE
            passwordTips?.visibility = View.VISIBLE
            val color = activityRef?.get()?.resources?.getColor(R.color.hw_alert_content_textColor) ?: Color.YELLOW
            passwordTips?.setTextColor(color)
            if (TextUtils.isEmpty(password)) {
                passwordTips?.setText(R.string.hw_error_password_empty)
            } else {
                passwordTips?.setText(R.string.hw_error_password_invalid)
            }
        } else {
            passwordAlert?.visibility = View.GONE
            val color = activityRef?.get()?.resources?.getColor(R.color.hw_inputBox_hint_textColor) ?: Color.WHITE
            passwordTips?.setTextColor(color)
            passwordTips?.setText(R.string.hw_inputBox_password_hint)
            passwordLayout?.setBackgroundResource(R.drawable.gs_input_box_bg_selector)
        }
        return isValid
    }

    /**
     * Same flow as validatePassword for the email field, with email-specific messages.
     */
    private fun validateEmail(): Boolean {
        val email = emailInput?.getText().toString()
        val isValid = Validators.isValidEmail(email)
        if (!isValid) {
            emailAlert?.visibility = View.VISIBLE
            emailTips?.visibility = View.VISIBLE
            val color = activityRef?.get()?.resources?.getColor(R.color.hw_alert_content_textColor) ?: Color.YELLOW
            emailTips?.setTextColor(color)
            if (TextUtils.isEmpty(email)) {
                emailTips?.setText(R.string.hw_error_email_empty)
            } else {
                emailTips?.setText(R.string.hw_error_email_invalid)
            }
        } else {
            emailAlert?.visibility = View.GONE
            val color = activityRef?.get()?.resources?.getColor(R.color.hw_inputBox_hint_textColor) ?: Color.WHITE
            emailTips?.setTextColor(color)
            emailTips?.text = activityRef?.get()?.resources?.getString(R.string.hw_inputBox_email_hint)
            emailLayout?.setBackgroundResource(R.drawable.gs_input_box_bg_selector)
        }
        return isValid
    }

    /**
     * Acts as a toggle: a click while the dropdown is showing only closes it, and any other click
     * builds a new one.
     */
    private fun onEmailMoreClick(view: View?) {
        val popup = popupWindow
        if (popup != null && popup.isShowing) {
            popupWindow?.dismiss()
            return
        }
        showAccountPopup()
    }

    private fun showAccountPopup() {
        // Does nothing if the activity has been released or the email field was not found.
        val act = activityRef?.get() ?: return
        val emailView = emailInput ?: return
        hideKeyboard(act)
        val maxVisible = 5
        // The height is one email-field height per row, capped at five rows. For example, with a
        // 120 px field, 3 accounts give 360 px and 8 accounts give 600 px, and the ScrollView
        // scrolls the rest.
        val height = emailView.height * maxVisible.coerceAtMost(accounts.size)
        val popupWidth = emailLayout?.width ?: emailView.width
        val popupView = createAccountPopupView(act, accounts, emailView)
        val window = PopupWindow(popupView, popupWidth, height).apply {
            // Keeps the popup from requesting the soft keyboard, which hideKeyboard has just
            // closed.
            inputMethodMode = PopupWindow.INPUT_METHOD_NOT_NEEDED
        }
        popupWindow = window
        window.showAsDropDown(emailView)
    }

    private fun createAccountPopupView(act: Activity, list: MutableList<String>, emailView: EditText): View {
        val container = LinearLayout(act).apply {
            setBackgroundColor(0)
        }
        // Each row takes the email row's width, or the field's width if that row is missing, and
        // exactly one field height, matching the popup height computed in showAccountPopup.
        val params = LinearLayout.LayoutParams(emailLayout?.width ?: emailView.width, emailView.height)
        for (email in list) {
            // Inflated with a null root, so the row's size comes only from the params given to
            // addView.
            val itemView: View = act.getLayoutInflater().inflate(R.layout.qg_view_login_item, null)
            val textView = itemView.findViewById<TextView>(R.id.qg_txt_login_item).apply {
                text = email
            }
            // Each row's listeners capture that row's own views, so selecting or deleting works on
            // the row that was clicked.
            textView.setOnClickListener { view -> onAccountSelected(act, emailView, textView, view) }
            val deleteIcon = itemView.findViewById<ImageView>(R.id.qg_img_login_info_delete)
            deleteIcon.setOnClickListener { view -> onAccountDeleteClick(textView, emailView, itemView, container, list, view) }
            container.addView(itemView, params)
        }
        val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        container.apply {
            orientation = LinearLayout.VERTICAL
            setLayoutParams(layoutParams)
            setPadding(1, 1, 1, 1)
            setBackgroundResource(R.drawable.qg_account_pop_bg)
            // Dividers are drawn only between rows, not above the first or below the last.
            showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
            dividerDrawable = act.resources.getDrawable(R.drawable.qg_input_divider_s)
            invalidate()
        }
        // The ScrollView is the popup's content, so lists longer than the capped height can
        // scroll.
        val scrollView = ScrollView(act)
        scrollView.addView(container)
        return scrollView
    }

    private fun onAccountDeleteClick(
        textView: TextView,
        emailView: EditText,
        itemView: View,
        container: LinearLayout,
        list: MutableList<String>,
        view: View
    ) {
        // The account is read from the row's label. If the email field currently holds that same
        // account, the field is cleared.
        val account = textView.getText().toString()
        if (emailView.getText().toString() == account) {
            emailView.setText("")
        }
        itemView.visibility = View.GONE
        container.removeView(itemView)
        // Removes the account from the store and from the dropdown list as well as from the view,
        // so a rebuilt dropdown does not show it again.
        AccountStore.getInstance().removeAccount(account)
        list.remove(account)
        // When the last row is gone, the dropdown icon is hidden and the popup is closed instead
        // of resized.
        if (container.childCount == 0) {
            emailMoreIcon?.visibility = View.GONE
            popupWindow?.dismiss()
            list.clear()
            return
        }
        container.invalidate()
        // Shrinks the popup to the rows that remain. For example, with 4 accounts left and a 120
        // px field the height becomes 480 px, and it stays at 600 px while 5 or more remain.
        popupWindow?.update(emailLayout?.width ?: emailView.width, emailView.height * 5.coerceAtMost(list.size))
    }

    private fun onAccountSelected(act: Activity, emailView: EditText, textView: TextView, view: View) {
        // The popup closes first. Any error state is then cleared before the chosen account is
        // written, and that write fires the email watcher again.
        popupWindow?.dismiss()
        if (emailAlert != null && emailTips != null) {
            emailAlert?.visibility = View.GONE
            val color = act.resources.getColor(R.color.hw_inputBox_hint_textColor)
            emailTips?.setTextColor(color)
            emailTips?.text = act.resources.getString(R.string.hw_inputBox_email_hint)
        }
        emailView.setText(textView.getText().toString())
    }

}
