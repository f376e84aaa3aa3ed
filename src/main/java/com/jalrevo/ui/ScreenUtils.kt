/*
 * Returns the bottom navigation-bar inset in pixels, or 0 when no root window insets exist, e.g.
 * before attachment.
 */
package com.jalrevo.ui

import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

object ScreenUtils {
    fun getNavigationBarHeight(view: View): Int =
        ViewCompat.getRootWindowInsets(view)?.getInsets(WindowInsetsCompat.Type.navigationBars())?.bottom ?: 0
}
