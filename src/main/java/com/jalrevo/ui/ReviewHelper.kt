/*
 * Asks the Play review manager for a review flow and launches it only when that request succeeds.
 */
package com.jalrevo.ui

import android.app.Activity
import android.util.Log
import com.google.android.play.core.review.ReviewManagerFactory
import com.torrora.android.sdk.listener.CallBackListener

/**
 * Runs Google Play's in-app review flow; the listener hears when it ends, shown or not.
 */
object ReviewHelper {
    fun open(activity: Activity, listener: CallBackListener) {
        val manager = ReviewManagerFactory.create(activity)
        manager.requestReviewFlow().addOnCompleteListener { request ->
            if (request.isSuccessful) {
                // onFinish follows the launch task's completion whatever its outcome.
                manager.launchReviewFlow(activity, request.result).addOnCompleteListener { listener.onFinish() }
            } else {
                // A failed request still ends with onFinish, so the caller is answered on both
                // paths.
                Log.d("GSReviewHelper", "review flow unavailable ${request.exception?.message}")
                listener.onFinish()
            }
        }
    }
}
