/*
 * Reports a failed account bind; the message may be null.
 */
package com.torrora.android.sdk.listener

fun interface BindFailedListener {
    fun onBindFailed(message: String?)
}
