/*
 * Form checks: null always fails, and each check covers the whole string.
 */
package com.jalrevo.ui

object Validators {
    private val EMAIL = Regex("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$")
    private val CODE = Regex("^\\d{6}$")

    fun isValidEmail(email: String?) = email != null && EMAIL.matches(email)

    /**
     * Length is counted in UTF-16 chars, 6 to 20 inclusive, with any characters allowed.
     */
    fun isValidPassword(password: String?) = password != null && password.length in 6..20

    fun isValidCode(code: String?) = code != null && CODE.matches(code)
}
