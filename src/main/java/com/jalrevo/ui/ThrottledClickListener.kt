/*
 * Wraps a click handler in a time gate on the monotonic clock.
 */
package com.jalrevo.ui

import android.os.SystemClock
import android.view.View

/**
 * Ignores a click that comes within [interval] ms of the last one handled.
 */
class ThrottledClickListener(private val interval: Long = 500, private val onClick: (View) -> Unit) : View.OnClickListener {
    private var lastClick = 0L

    override fun onClick(v: View) {
        val now = SystemClock.elapsedRealtime()
        // A value of 0 means no click yet, so the first click passes. With 500 ms, clicks at 1000,
        // 1300 and 1550 run the first and third, because the ignored click does not restart the
        // wait.
        if (lastClick != 0L && now - lastClick < interval) return
        lastClick = now
        onClick.invoke(v)
    }
}
