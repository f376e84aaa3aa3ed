/*
 * A bare completion signal; ReviewHelper fires it once a review flow ends.
 */
package com.torrora.android.sdk.listener

fun interface CallBackListener {
    fun onFinish()
}
