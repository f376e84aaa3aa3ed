/*
 * Registration form actions: requesting an email code and submitting the account.
 */
package com.jalrevo.ui

interface RegisterCallback {
    fun sendEmailCode(email: String, type: Int)
    fun onRegister(email: String, password: String, code: String?, extra: String)
}
