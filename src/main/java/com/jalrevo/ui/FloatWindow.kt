/*
 * Builds and shows a floating window. create prefers the passed Activity, else ActivityTracker's
 * top activity, else the given context, and returns a FloatBuilder whose setters fill one
 * FloatConfig. show checks that a layout was set, then hands the config to FloatManager at once or
 * first requests overlay permission, with the builder receiving the result. Errors go to the
 * createdResult callback and ExceptionReporter, and some also throw.
 */
package com.jalrevo.ui

import android.app.Activity
import android.content.Context

class FloatWindow {

    companion object {
        @JvmStatic
        fun create(context: Context): FloatBuilder {
            return if (context is Activity) {
                FloatBuilder(context)
            } else {
                FloatBuilder(ActivityTracker.getTopActivity() ?: context)
            }
        }

        @JvmStatic
        fun dismissByTag(tag: String?) = FloatManager.dismiss(tag, false)

        @JvmStatic
        fun dismissByTagForced(tag: String?, force: Boolean) = FloatManager.dismiss(tag, force)
    }

    class FloatBuilder(private val context: Context) : PermissionListener {

        private val config = FloatConfig()

        fun setTag(floatTag: String?): FloatBuilder {
            config.floatTag = floatTag
            return this
        }


        fun setDragEnable(dragEnable: Boolean): FloatBuilder {
            config.dragEnable = dragEnable
            return this
        }

        fun setLayout(layoutId: Int, layoutInvoker: LayoutInvoker?): FloatBuilder {
            config.layoutId = layoutId
            config.layoutInvoker = layoutInvoker
            return this
        }

        fun setGravity(gravity: Int, offsetX: Int, offsetY: Int): FloatBuilder {
            config.gravity = gravity
            config.offset = Pair(offsetX, offsetY)
            return this
        }

        fun setSidePattern(sidePattern: SidePattern): FloatBuilder {
            config.sidePattern = sidePattern
            return this
        }

        fun setShowMode(showMode: ShowMode): FloatBuilder {
            config.showMode = showMode
            return this
        }

        fun setImmersionStatusBar(immersionStatusBar: Boolean): FloatBuilder {
            config.immersionStatusBar = immersionStatusBar
            return this
        }


        /**
         * Replaces any earlier callbacks with a new FloatCallbacks built from this block.
         */
        fun configure(builder: FloatCallbacks.CallbackHolder.() -> Unit): FloatBuilder {
            val callbacks = FloatCallbacks()
            callbacks.configure(builder)
            config.callbacks = callbacks
            return this
        }


        fun show() {
            if (config.layoutId == null && config.layoutInvoker == null) {
                throwError("No layout exception. You need to set up the layout file.")
                return
            }
            // CURRENT_ACTIVITY mode shows without overlay permission; other modes need it granted
            // or requested.
            if (config.showMode == ShowMode.CURRENT_ACTIVITY || PermissionHelper.hasPermission(context)) {
                showFloat()
            } else {
                requestPermission()
            }
        }

        private fun showFloat() {
            FloatManager.createFloat(context, config)
        }

        private fun requestPermission() {
            // Only an Activity can request; the answer arrives in onPermissionResult.
            if (context is Activity) {
                PermissionHelper.requestPermission(context, this)
            } else {
                throwError("Context exception. Request Permission need to pass in a activity context.")
            }
        }

        /**
         * Reports first, then throws only for the three listed reasons: a missing layout throws
         * out of show, while the permission-denied and request-context reasons stop after
         * reporting.
         */
        private fun throwError(reason: String) {
            config.callbacks?.holder?.createdResult?.invoke(false, reason, null)
            ExceptionReporter.report(reason)
            when (reason) {
                "Context exception. Activity float need to pass in a activity context.",
                "No layout exception. You need to set up the layout file.",
                "Uninitialized exception. You need to initialize in the application." -> throw Exception(reason)
            }
        }

        override fun onPermissionResult(isOpen: Boolean) {
            if (isOpen) {
                showFloat()
            } else {
                throwError("No permission exception. You need to turn on overlay permissions.")
            }
        }

    }
}
