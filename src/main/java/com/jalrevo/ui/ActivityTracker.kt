package com.jalrevo.ui

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.torrora.android.sdk.SdkCore
import java.lang.ref.WeakReference

/**
 * Follows the application's activities: keeps the resumed one as the top activity and forwards
 * resume/pause to IronSource. Registered once, by the first SDK screen.
 */
object ActivityTracker : Application.ActivityLifecycleCallbacks {
    private var application: Application? = null
    private var topActivity: WeakReference<Activity>? = null

    fun track(activity: Activity) {
        SdkCore.getInstance().init(activity)
        topActivity = WeakReference(activity)
        if (application !== activity.application) {
            application = activity.application
            activity.application.registerActivityLifecycleCallbacks(this)
        }
    }

    fun getTopActivity(): Activity? = topActivity?.get()

    override fun onActivityResumed(activity: Activity) {
        topActivity = WeakReference(activity)
        IronSourceManager.onResume(activity)
    }

    override fun onActivityPaused(activity: Activity) {
        IronSourceManager.onPause(activity)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
