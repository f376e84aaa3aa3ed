/*
 * Slides a floating window in from or out to a screen edge by animating its WindowManager layout
 * position. computeEdgeTarget picks the edge, fixed by the SidePattern or the nearest one for the
 * auto patterns, and returns the off-screen coordinate, the current one and the axis.
 * createEdgeAnimator builds a ValueAnimator whose frames write the value into params and call
 * updateViewLayout.
 */
package com.jalrevo.ui

import android.animation.Animator
import android.animation.ValueAnimator
import android.graphics.Rect
import android.view.View
import android.view.WindowManager
import kotlin.math.min

open class EdgeAnimatorProvider: AnimatorProvider {
    // Returns (off-screen target, current position, whether the x axis is animated)
    private fun computeEdgeTarget(view: View, params: WindowManager.LayoutParams, windowManager: WindowManager, sidePattern: SidePattern): Triple<Int, Int, Boolean> {
        // Distances use params.x/params.y plus the view's right/bottom; e.g. x=100, right=200 on a
        // 1080-wide screen gives 100 to the left and 780 to the right.
        val screen = Rect()
        windowManager.defaultDisplay.getRectSize(screen)
        val right = params.x + view.right
        val distToLeft = params.x
        val distToRight = screen.right - right
        val bottom = params.y + view.bottom
        val distToTop = params.y
        val distToBottom = screen.bottom - bottom
        val horizontalMin = min(distToLeft, distToRight)
        val verticalMin = min(distToTop, distToBottom)

        fun horizontalTarget(): Triple<Int, Int, Boolean> {
            // -view.right puts the whole view past the left edge, screen.right past the right; a
            // tie goes right.
            val target = if (distToLeft < distToRight) -view.right else screen.right
            return Triple(target, params.x, true)
        }

        fun verticalTarget(): Triple<Int, Int, Boolean> {
            // A tie goes to the bottom, which adds the navigation bar height when getBottomInset
            // applies.
            val target = if (distToTop < distToBottom) -view.bottom else screen.bottom + getBottomInset(view, params)
            return Triple(target, params.y, false)
        }

        return when (sidePattern) {
            SidePattern.LEFT, SidePattern.RESULT_LEFT -> Triple(-view.right, params.x, true)
            SidePattern.RIGHT, SidePattern.RESULT_RIGHT -> Triple(screen.right, params.x, true)
            SidePattern.TOP, SidePattern.RESULT_TOP -> Triple(-view.bottom, params.y, false)
            SidePattern.BOTTOM, SidePattern.RESULT_BOTTOM -> Triple(screen.bottom + getBottomInset(view, params), params.y, false)
            // DEFAULT acts as AUTO_HORIZONTAL; any other pattern uses the axis with the nearer
            // edge, horizontal on a tie.
            SidePattern.DEFAULT, SidePattern.AUTO_HORIZONTAL, SidePattern.RESULT_HORIZONTAL -> horizontalTarget()
            SidePattern.AUTO_VERTICAL, SidePattern.RESULT_VERTICAL -> verticalTarget()
            else -> if (horizontalMin <= verticalMin) horizontalTarget() else verticalTarget()
        }
    }

    private fun getBottomInset(view: View, params: WindowManager.LayoutParams): Int {
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        // The navigation bar height counts only when the view's on-screen top equals params.y;
        // otherwise 0.
        return if (location[1] == params.y) ScreenUtils.getNavigationBarHeight(view) else 0
    }

    private fun createEdgeAnimator(view: View, params: WindowManager.LayoutParams, windowManager: WindowManager, sidePattern: SidePattern, isExit: Boolean): Animator {
        val target = computeEdgeTarget(view, params, windowManager, sidePattern)
        // Enter runs from off-screen to current, exit the reverse; e.g. exiting left with x=100,
        // right=200 animates 100 down to -200.
        val animator = ValueAnimator.ofInt(if (isExit) target.second else target.first, if (isExit) target.first else target.second)
        animator.addUpdateListener { animation ->
            applyAnimatedPosition(target, params, windowManager, view, animator, animation)
        }
        return animator
    }

    private fun applyAnimatedPosition(target: Triple<Int, Int, Boolean>, params: WindowManager.LayoutParams, windowManager: WindowManager, view: View, animator: ValueAnimator, animation: ValueAnimator) {
        try {
            // Any failure in a frame, such as updateViewLayout on a view no longer attached,
            // cancels the animator instead of propagating.
            val value = animation.animatedValue as Int
            if (target.third) {
                params.x = value
            } else {
                params.y = value
            }
            windowManager.updateViewLayout(view, params)
        } catch (_: Exception) {
            animator.cancel()
        }
    }

    override fun getEnterAnimator(view: View, params: WindowManager.LayoutParams, windowManager: WindowManager, sidePattern: SidePattern): Animator {
        return createEdgeAnimator(view, params, windowManager, sidePattern, isExit = false)
    }

    override fun getExitAnimator(view: View, params: WindowManager.LayoutParams, windowManager: WindowManager, sidePattern: SidePattern): Animator {
        return createEdgeAnimator(view, params, windowManager, sidePattern, isExit = true)
    }
}
