package com.jalrevo.ui

import android.app.Activity
import android.app.ProgressDialog
import java.util.WeakHashMap

/**
 * One loading dialog per activity.
 */
object LoadingHelper {
    private val dialogs = WeakHashMap<Activity, ProgressDialog>()

    fun isShowing(activity: Activity) = dialogs[activity]?.isShowing == true

    fun show(activity: Activity, msg: String?) {
        if (isShowing(activity)) return
        val dialog = ProgressDialog(activity)
        dialog.setMessage(msg)
        dialog.setCancelable(false)
        dialog.show()
        dialogs[activity] = dialog
    }

    fun dismiss(activity: Activity) {
        dialogs.remove(activity)?.dismiss()
    }
}
