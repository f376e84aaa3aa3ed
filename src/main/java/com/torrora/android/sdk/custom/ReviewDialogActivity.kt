/*
 * Shows a review prompt titled with the app's own label and offers three choices, each of which
 * closes the prompt. Confirm hands off to ReviewHelper along with the SDK callback listener, the
 * second button opens the in-app ReviewActivity form, and close notifies the listener.
 */
package com.torrora.android.sdk.custom

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.jalrevo.ui.ReviewHelper
import com.jalrevo.ui.SdkCallbacks
import com.torrora.android.sdk.R
import com.torrora.android.sdk.base.BaseActivity

class ReviewDialogActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hw_activity_review_dialog)

        val title = findViewById<TextView>(R.id.hw_review_dialog_title)
        title?.let {
            // The label is the application's manifest label resolved through PackageManager, and
            // it fills the title string's format argument.
            val appName = applicationContext.applicationInfo.loadLabel(packageManager).toString()
            it.text = getString(R.string.gs_review_dialog_title, appName)
        }

        val confirmBtn = findViewById<TextView>(R.id.hw_review_btn1)
        confirmBtn?.let {
            it.setOnClickListener {view ->
                onConfirmClick(view)
            }
        }

        val writeReviewBtn = findViewById<TextView>(R.id.hw_review_btn2)
        writeReviewBtn?.let {
            it.setOnClickListener { view ->
                onWriteReviewClick(view)
            }
        }

        val closeBtn = findViewById<TextView>(R.id.hw_review_btn3)
        closeBtn?.let {
            it.setOnClickListener { view ->
                onCloseClick(view)
            }
        }

    }

    /**
     * Only this choice calls onFinish on the listener; with none set, the getter's no-op gets it.
     */
    private fun onCloseClick(view: View) {
        // finish() only schedules destruction, so the listener call below still runs in this
        // method.
        finish()
        SdkCallbacks.getCallBackListener().onFinish()
    }

    private fun onConfirmClick(view: View) {
        ReviewHelper.open(this, SdkCallbacks.getCallBackListener())
        finish()
    }

    private fun onWriteReviewClick(view: View) {
        ReviewActivity.start(this)
        // Finishing right after starting ReviewActivity keeps the prompt off the back stack, so
        // leaving the form does not return to it.
        finish()
    }

    companion object DialogLauncher {
        @JvmStatic
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, ReviewDialogActivity::class.java))
        }
    }
}
