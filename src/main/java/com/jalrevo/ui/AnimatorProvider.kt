package com.jalrevo.ui

import android.animation.Animator
import android.view.View
import android.view.WindowManager

interface AnimatorProvider {
    fun getEnterAnimator(view: View, params: WindowManager.LayoutParams, windowManager: WindowManager, sidePattern: SidePattern): Animator?

    fun getExitAnimator(view: View, params: WindowManager.LayoutParams, windowManager: WindowManager, sidePattern: SidePattern): Animator?
}
