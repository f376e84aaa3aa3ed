/*
 * Gives SDK screens a shared base: a locale-wrapped context, registration with ActivityTracker and
 * ActivityRegistry on create and removal on destroy, and guarded calls to LoadingHelper and the
 * toast helpers. The finishWith methods set one of three result codes before finishing, so a
 * caller using startActivityForResult can tell success, failure and cancel apart. A logout action
 * arriving through EventBus closes the screen, and back presses go to BackPressHelper first.
 */
package com.torrora.android.sdk.base

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import com.jalrevo.ui.ActivityRegistry
import com.jalrevo.ui.ActivityTracker
import com.jalrevo.ui.BackPressHelper
import com.jalrevo.ui.EmailCodeEvent
import com.jalrevo.ui.LoadingHelper
import com.jalrevo.ui.LocaleWrapper
import com.jalrevo.ui.ToastHelper
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

abstract class BaseActivity : FragmentActivity() {

    private val TAG = "GSBaseAct"
    /**
     * Custom result code kept apart from RESULT_OK (-1) and RESULT_CANCELED (0); both
     * finishWithFail overloads send it.
     */
    val RESULT_FAILED = -100

    override fun attachBaseContext(newBase: Context) {
        // Wrapping must happen before super, since a context's base can be attached only once.
        super.attachBaseContext(LocaleWrapper.wrap(newBase))
    }

    /**
     * Any Throwable from LoadingHelper is only logged, so a failed dismiss never reaches the
     * caller.
     */
    fun dismissLoading() {
        try{
            LoadingHelper.dismiss(this)
        }catch(t: Throwable) {
            Log.e(TAG, "dismissLoading ${t.message}")
        }
    }

    fun dismissLoadingDelayed() {
        try{
            LoadingHelper.dismiss(this)
        }catch(t: Throwable) {
            Log.e(TAG, "dismissLoading ${t.message}")
        }
    }

    open fun finishWithOK() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    open fun finishWithOK(data: Intent?) {
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    open fun finishWithFail() {
        this.setResult(RESULT_FAILED)
        finish()
    }

    open fun finishWithFail(msg: String?) {
        val data = Intent()
        // The message travels under the "error" extra; a null message still yields an Intent, just
        // with a null extra.
        data.putExtra("error", msg)
        this.setResult(RESULT_FAILED, data)
        finish()
    }

    open fun finishWithCancel() {
        this.setResult(Activity.RESULT_CANCELED)
        finish()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onMessageEvent(event: EmailCodeEvent) {
        if (event.action == "action.logout") {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityTracker.track(this)
        ActivityRegistry.get().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters only when present, so a screen missing from the registry is left untouched.
        if(ActivityRegistry.get().contains(this)) {
            ActivityRegistry.get().unregister(this)
        }
    }

    open protected fun showToast(resId: Int) {
        showToast(getString(resId))
    }

    open protected fun showToast(msg: String?) {
        ToastHelper.showToast(this, msg)
    }

    open protected fun showLongToast(text: String?) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show()
    }

    fun showLoading(title: String?) {
        try{
            LoadingHelper.show(this, title)
        }catch(t: Throwable) {
            Log.e(TAG, "showLoading ${t.message}")
        }
    }

    override fun onBackPressed() {
        // A true return from BackPressHelper consumes the press; otherwise the default handling
        // runs and finishes the activity.
        if(BackPressHelper.handleBack(this)) {
            return
        }

        super.onBackPressed()
    }

}
