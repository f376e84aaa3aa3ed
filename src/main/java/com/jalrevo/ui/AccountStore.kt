package com.jalrevo.ui

import android.content.Context
import com.torrora.android.sdk.SdkCore
import org.json.JSONArray

/**
 * Remembers the emails that logged in on this device, newest first, for the login dropdown.
 */
class AccountStore private constructor() {
    class AccountInfo(val accounts: List<String>)

    private val prefs get() = SdkCore.getInstance().getContext().getSharedPreferences("gs_accounts", Context.MODE_PRIVATE)

    fun getAccountInfo(): AccountInfo? {
        val json = prefs.getString("accounts", null) ?: return null
        val array = JSONArray(json)
        return AccountInfo((0 until array.length()).map { array.getString(it) })
    }

    fun saveAccount(email: String) {
        save(listOf(email) + (getAccountInfo()?.accounts ?: emptyList()).filter { it != email })
    }

    fun removeAccount(email: String) {
        save((getAccountInfo()?.accounts ?: emptyList()).filter { it != email })
    }

    private fun save(accounts: List<String>) {
        prefs.edit().putString("accounts", JSONArray(accounts).toString()).apply()
    }

    companion object {
        private val instance = AccountStore()

        @JvmStatic
        fun getInstance() = instance
    }
}
