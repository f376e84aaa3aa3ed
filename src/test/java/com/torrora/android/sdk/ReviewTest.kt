/*
 * Robolectric tests for the review dialog and the review form. setUp points SdkSettings at a new
 * SdkServer and counts every SDK callback in finished; tearDown stops the server and clears both,
 * since SdkSettings and SdkCallbacks are shared. click builds a resumed screen and presses one
 * view on it. send fills the form with rating 4, the given title and a fixed detail, checks that
 * the send button is off on the empty form and on only for a non-blank title, then presses it.
 */
package com.torrora.android.sdk

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.RatingBar
import android.widget.TextView
import com.jalrevo.ui.SdkCallbacks
import com.jalrevo.ui.SdkSettings
import com.jalrevo.ui.waitFor
import com.torrora.android.sdk.custom.ReviewActivity
import com.torrora.android.sdk.custom.ReviewDialogActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import sdkserver.SdkServer

@RunWith(RobolectricTestRunner::class)
class ReviewTest {
    private val server = SdkServer()
    private var finished = 0

    @Before
    fun setUp() {
        SdkSettings.getInstance().serverUrl = server.start()
        // Every callback adds one to finished, whatever it reports.
        SdkCallbacks.setCallBackListener { finished++ }
    }

    @After
    fun tearDown() {
        server.stop()
        SdkCallbacks.setCallBackListener(null)
        SdkSettings.getInstance().serverUrl = ""
    }

    private fun <T : Activity> click(type: Class<T>, id: Int): T =
        Robolectric.buildActivity(type).setup().get().also { it.findViewById<View>(id).performClick() }

    private fun toast() = ShadowToast.getLatestToast().view!!.findViewById<TextView>(android.R.id.message).text.toString()

    @Test
    fun dialogChoices() {
        val confirm = click(ReviewDialogActivity::class.java, R.id.hw_review_btn1)
        assertEquals("Enjoying Security?", confirm.findViewById<TextView>(R.id.hw_review_dialog_title).text)
        assertTrue(confirm.isFinishing)
        // The first choice finishes at once, but its callback comes later, so the test waits for
        // it.
        waitFor { finished == 1 }
        val write = click(ReviewDialogActivity::class.java, R.id.hw_review_btn2)
        assertTrue(write.isFinishing)
        assertEquals(ReviewActivity::class.java.name, shadowOf(write).nextStartedActivity.component!!.className)
        // Writing a review opens ReviewActivity and reports no callback, so finished stays 1.
        assertEquals(1, finished)
        assertTrue(click(ReviewDialogActivity::class.java, R.id.hw_review_btn3).isFinishing)
        // The third choice reports at once, so finished is 2 with no wait.
        assertEquals(2, finished)
    }

    private fun send(title: String): ReviewActivity {
        val form = Robolectric.buildActivity(ReviewActivity::class.java).setup().get()
        val send = form.findViewById<View>(R.id.tv_send)
        assertFalse(send.isEnabled)
        form.findViewById<RatingBar>(R.id.ratingBar).rating = 4f
        form.findViewById<EditText>(R.id.et_review_title).setText(title)
        form.findViewById<EditText>(R.id.et_review_content).setText("Long detail")
        // With rating and detail filled in, the button's state depends on the title alone: "Great"
        // turns it on, "  " leaves it off.
        assertEquals(title.isNotBlank(), send.isEnabled)
        send.performClick()
        return form
    }

    @Test
    fun reviewReachesServer() {
        val form = send("Great")
        // The post is asynchronous; the form finishes only once the server has answered.
        waitFor { form.isFinishing }
        assertEquals("Success", toast())
        val r = server.reviews.single()
        // Each review the server stored is read by key; the rating comes back as a double.
        assertEquals(listOf(4.0, "Great", "Long detail"), listOf(r.getDouble("rating"), r["title"], r["detail"]))
    }

    @Test
    fun blankTitleSendsNothing() {
        val form = send("  ")
        assertEquals("Please fill in", toast())
        // The toast came at once on the click; idling afterwards shows that nothing later finishes
        // the form.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(form.isFinishing)
        assertTrue(server.reviews.isEmpty())
    }

    @Test
    fun serverFailureStays() {
        // Stopping the server first makes the connection fail; the toast shows the error text,
        // which contains "refused".
        server.stop()
        val form = send("Great")
        waitFor { ShadowToast.getLatestToast() != null }
        assertTrue(toast(), toast().contains("refused"))
        assertFalse(form.isFinishing)
    }
}
