/*
 * Password-reset form actions: request a code, submit, or go back.
 */
package com.jalrevo.ui

interface ResetPasswordListener {
    fun sendCode(email: String, type: Int)
    fun resetPassword(email: String, code: String, password: String)
    fun onBack()
}
