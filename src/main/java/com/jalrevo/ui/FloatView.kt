package com.jalrevo.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.PixelFormat
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout

/**
 * One float: its layout inside a FrameLayout root, added through the context's WindowManager.
 */
class FloatView(private val context: Context, val config: FloatConfig) {

    fun interface FloatShowListener {
        fun onResult(success: Boolean)
    }

    private val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    private val params = WindowManager.LayoutParams()
    private val animatorProvider: AnimatorProvider = EdgeAnimatorProvider()
    private var root: FrameLayout? = null
    private var lastX = 0f
    private var lastY = 0f

    fun createWindow(listener: FloatShowListener) {
        try {
            val frame = FrameLayout(context)
            val view = config.layoutId?.let { LayoutInflater.from(context).inflate(it, frame, false).also(frame::addView) } ?: frame
            config.layoutInvoker?.invoke(view)
            params.apply {
                if (config.showMode == ShowMode.CURRENT_ACTIVITY) {
                    type = WindowManager.LayoutParams.TYPE_APPLICATION
                    token = (context as Activity).window.decorView.windowToken
                } else {
                    type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                }
                format = PixelFormat.RGBA_8888
                flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN or
                    (if (config.immersionStatusBar) WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS else 0)
                width = WindowManager.LayoutParams.WRAP_CONTENT
                height = WindowManager.LayoutParams.WRAP_CONTENT
                gravity = config.gravity
                x = config.offset.first
                y = config.offset.second
            }
            if (config.dragEnable) frame.setOnTouchListener(::drag)
            windowManager.addView(frame, params)
            root = frame
            // Posted before the first layout pass, so it runs once the root has its size.
            frame.post { animatorProvider.getEnterAnimator(frame, params, windowManager, config.sidePattern)?.start() }
            config.callbacks?.holder?.createdResult?.invoke(true, null, view)
            listener.onResult(true)
        } catch (e: Exception) {
            config.callbacks?.holder?.createdResult?.invoke(false, e.message, null)
            listener.onResult(false)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun drag(view: View, event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_MOVE) {
            params.x += (event.rawX - lastX).toInt()
            params.y += (event.rawY - lastY).toInt()
            windowManager.updateViewLayout(view, params)
        }
        lastX = event.rawX
        lastY = event.rawY
        return true
    }

    fun setVisible(visibility: Int, needShow: Boolean) {
        config.needShow = needShow
        root?.visibility = visibility
    }

    fun remove(force: Boolean = false) {
        root?.let { if (force) windowManager.removeViewImmediate(it) else windowManager.removeView(it) }
        root = null
        config.callbacks?.holder?.dismiss?.invoke()
        FloatManager.removeFloat(config.floatTag)
    }

    fun exit() {
        val view = root ?: return
        animatorProvider.getExitAnimator(view, params, windowManager, config.sidePattern)?.apply {
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) = remove()
            })
            start()
        } ?: remove()
    }
}
