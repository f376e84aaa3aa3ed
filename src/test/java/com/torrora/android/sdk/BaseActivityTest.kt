/*
 * Robolectric tests for behaviour shared by the SDK's screens, using ReviewDialogActivity as the
 * screen: finishWithFail and finishWithCancel results, ToastHelper's toast, the language from
 * SdkSettings, the loading dialog, and back handling in LoginActivity. screen() builds a new
 * resumed activity on every call, so no check inherits another's state. tearDown clears the
 * SdkSettings language, which is shared and would otherwise set the locale of screens in later
 * tests.
 */
package com.torrora.android.sdk

import android.app.Activity
import android.os.Looper
import android.view.Gravity
import android.widget.TextView
import com.jalrevo.ui.BillingFragment
import com.jalrevo.ui.EmailLoginFragment
import com.jalrevo.ui.LoginActivity
import com.jalrevo.ui.LoginFragment
import com.jalrevo.ui.SdkSettings
import com.jalrevo.ui.ToastHelper
import com.torrora.android.sdk.custom.ReviewDialogActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class BaseActivityTest {
    @After
    fun tearDown() {
        SdkSettings.getInstance().language = null
    }

    private fun screen() = Robolectric.buildActivity(ReviewDialogActivity::class.java).setup().get()

    @Test
    fun resultCodesAndExtras() {
        val failed = screen().apply { finishWithFail("no network") }
        // finishWithFail gives result code -100 and puts the message under the error extra.
        assertEquals(-100, shadowOf(failed).resultCode)
        assertEquals("no network", shadowOf(failed).resultIntent.getStringExtra("error"))
        val cancelled = screen().apply { finishWithCancel() }
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).resultCode)
        assertTrue(cancelled.isFinishing)
    }

    @Test
    fun toastShowsTheCentredLayoutOrFallsBackWhenTheScreenIsGone() {
        val screen = screen()
        // A live screen gets the custom layout with toast_layout, its message in
        // android.R.id.message, centred.
        ToastHelper.showToast(screen, "Saved")
        val toast = ShadowToast.getLatestToast()
        assertNotNull(toast.view!!.findViewById(R.id.toast_layout))
        assertEquals("Saved", toast.view!!.findViewById<TextView>(android.R.id.message).text.toString())
        assertEquals(Gravity.CENTER, toast.gravity)
        screen.finish()
        // Shown after the screen has finished; the main looper is idled before reading, so a toast
        // posted there has run.
        ToastHelper.showToast(screen, "Closed")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Closed", ShadowToast.getTextOfLatestToast())
        // A call from a worker thread with no screen still shows a toast once the main looper
        // runs; join makes sure the call has returned first.
        Thread { ToastHelper.showToast(null, "From a worker") }.apply { start(); join() }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("From a worker", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun screensTakeTheLanguageSetInSettings() {
        SdkSettings.getInstance().language = "fr"
        // The locale is taken when the screen is created, so the language is set before screen()
        // builds it.
        assertEquals("fr", screen().resources.configuration.locales[0].language)
    }

    @Test
    fun loadingShowsOnceAndGoesOnDismiss() {
        val screen = screen()
        screen.showLoading("wait")
        // A second showLoading while the first dialog is showing adds no dialog.
        screen.showLoading("wait")
        assertEquals(1, ShadowDialog.getShownDialogs().size)
        screen.dismissLoading()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        // showLoading on a fragment that was never attached must return without throwing.
        BillingFragment().showLoading()
    }

    @Test
    fun backIsTakenByThePageThenCloses() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // tv_more_login puts EmailLoginFragment in the content container.
        login.findViewById<TextView>(R.id.tv_more_login).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(login.supportFragmentManager.findFragmentById(android.R.id.content) is EmailLoginFragment)
        // The first back press goes back to LoginFragment rather than closing the activity.
        login.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(login.supportFragmentManager.findFragmentById(android.R.id.content) is LoginFragment)
        assertFalse(login.isFinishing)
        // With no page left to go back to, back finishes the activity at once, with no looper
        // idle.
        login.onBackPressed()
        assertTrue(login.isFinishing)
    }
}
