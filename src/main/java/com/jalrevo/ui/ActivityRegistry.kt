package com.jalrevo.ui

import android.app.Activity
import org.greenrobot.eventbus.EventBus

/**
 * The open SDK screens; each is registered with the EventBus while open, so logout reaches it.
 */
class ActivityRegistry private constructor() {
    private val activities = mutableListOf<Activity>()

    fun register(activity: Activity) {
        activities.add(activity)
        EventBus.getDefault().register(activity)
    }

    fun contains(activity: Activity) = activities.contains(activity)

    fun unregister(activity: Activity) {
        activities.remove(activity)
        EventBus.getDefault().unregister(activity)
    }

    companion object {
        private val instance = ActivityRegistry()

        @JvmStatic
        fun get() = instance
    }
}
