/*
 * Carries the login state code; LOGIN_SUCCESS is the success value.
 */
package com.torrora.android.sdk.model

/**
 * Login outcome handed to the game with the user data.
 */
class QGUserHolder(val stateCode: Int) {
    companion object {
        const val LOGIN_SUCCESS = 1
    }
}
