/*
 * Posts a review with the current user's uid to /v1/review/submit and routes the reply to the
 * view's onSuccess, or to onFailure with the server's error text.
 */
package com.jalrevo.ui

import org.json.JSONObject

/**
 * Sends a review to the SDK server and reports the outcome to the review form.
 */
class ReviewPresenter(view: ReviewView) : BasePresenter<ReviewPresenter.ReviewView>(view) {
    interface ReviewView {
        fun onFailure(error: String)
        fun onSuccess()
    }

    fun submitReview(rating: Float, title: String, detail: String) {
        // With no user logged in, an empty uid is sent instead of failing locally, and the Float
        // rating is widened to Double before it is stored.
        val params = JSONObject().put("uid", SdkManager.getCurrentUser()?.uid ?: "")
            .put("rating", rating.toDouble()).put("title", title).put("detail", detail)
        ApiClient.post("/v1/review/submit", params, object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                // If getView() returns null by the time the reply arrives, the outcome is dropped.
                getView()?.onSuccess()
            }

            override fun onFailed(error: SdkException) {
                getView()?.onFailure(error.msg)
            }
        })
    }
}
