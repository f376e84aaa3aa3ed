/*
 * Process-wide session state held in plain fields. The setters only replace values, and logout
 * tears the session down for every listener.
 */
package com.jalrevo.ui

import com.torrora.android.sdk.bean.QGUserData
import com.torrora.android.sdk.http.bean.InitData
import org.greenrobot.eventbus.EventBus

/**
 * Keeps the SDK's session: the init data from the server and the logged-in user.
 */
object SdkManager {
    private var initData: InitData? = null
    private var currentUser: QGUserData? = null

    fun getInitData(): InitData? = initData

    fun setInitData(data: InitData?) {
        initData = data
    }

    fun getCurrentUser(): QGUserData? = currentUser

    fun setCurrentUser(user: QGUserData?) {
        currentUser = user
    }

    /**
     * Clears the user, closes every SDK screen through the logout event and tells the game.
     */
    fun logout() {
        // Cleared first, so anything the event or the callback triggers already sees no user.
        currentUser = null
        // Logout travels as an EmailCodeEvent, and subscribers tell it apart by its action string.
        EventBus.getDefault().post(EmailCodeEvent("action.logout"))
        SdkCallbacks.getSdkCallback().onLogout()
    }
}
