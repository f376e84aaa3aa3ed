/*
 * Collects a star rating, a required title and free detail text, and passes them to
 * ReviewPresenter for submission. The presenter answers through the ReviewView callbacks:
 * onSuccess and onFailure both close the loading dialog opened on send, but only success finishes
 * the screen, so after a failure the user can edit and resend. A text watcher keeps the send
 * button enabled only while the title holds non-blank text.
 */
package com.torrora.android.sdk.custom

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.RatingBar
import android.widget.TextView
import com.jalrevo.ui.ReviewPresenter
import com.jalrevo.ui.ToastHelper
import com.torrora.android.sdk.R
import com.torrora.android.sdk.mvp.MvpBaseActivity

class ReviewActivity : MvpBaseActivity<ReviewPresenter>(), ReviewPresenter.ReviewView {

    private var sendView: TextView? = null
    private var titleInput: EditText? = null
    private var ratingBar: RatingBar? = null

    override fun createPresenter(): ReviewPresenter {
        return ReviewPresenter(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hw_activity_review)
        sendView = findViewById(R.id.tv_send)
        titleInput = findViewById(R.id.et_review_title)
        ratingBar = findViewById(R.id.ratingBar)

        val cancelView = findViewById<TextView>(R.id.tv_cancel)
        cancelView?.setOnClickListener { view -> onCancelClick(view) }

        titleInput?.addTextChangedListener(object: TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Sending is only possible once a title has been entered
                val empty = s.toString().isBlank()
                sendView?.let {
                    it.isEnabled = !empty
                }
            }
        })

        sendView?.let {
            it.setOnClickListener { view ->
                onSendClick(view)
            }
        }
    }

    private fun onCancelClick(view: View) {
        finish()
    }

    private fun onSendClick(view: View) {
        // Falls back to 0.0 when the layout has no rating bar.
        val rating = ratingBar?.rating ?: 0.0f
        val title = titleInput?.text.toString()
        val detail = findViewById<EditText>(R.id.et_review_content)?.text.toString()
        // The watcher fires only after an edit, so the send button's first state comes from the
        // layout; this check still blocks an untouched blank title.
        if (title.isBlank()) {
            ToastHelper.showToast(this, "Please fill in")
            return
        }
        // The loading dialog has an empty title and stays up until onSuccess or onFailure
        // dismisses it.
        showLoading("")
        presenter.submitReview(rating, title, detail)
    }

    override fun onFailure(error: String) {
        dismissLoading()
        ToastHelper.showToast(this, error)
    }

    override fun onSuccess() {
        dismissLoading()
        ToastHelper.showToast(this, R.string.qg_str_success)
        finish()
    }

    companion object Launcher {
        @JvmStatic
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, ReviewActivity::class.java))
        }
    }
}
