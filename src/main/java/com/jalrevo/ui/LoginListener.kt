/*
 * These are the events a login screen sends its host: page changes, form submissions, guest login
 * and the final login outcome.
 */
package com.jalrevo.ui

interface LoginListener {
    fun onForgotPassword()
    fun onRegister()
    fun onLogin(email: String, password: String)
    fun onLoginSuccess(uid: String, userName: String, accessToken: String, appToken: String, openType: String)
    fun onLoginFailed(message: String)
    fun onGuestLogin()
    fun showPage(page: Int)
}
