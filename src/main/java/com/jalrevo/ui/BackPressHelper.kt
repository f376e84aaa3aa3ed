package com.jalrevo.ui

import androidx.fragment.app.FragmentActivity

object BackPressHelper {
    /**
     * True when the top visible fragment handled the back press.
     */
    fun handleBack(activity: FragmentActivity): Boolean {
        val top = activity.supportFragmentManager.fragments.lastOrNull { it.isVisible } as? BaseFragment2
        return top?.onBackPressed() == true
    }
}
