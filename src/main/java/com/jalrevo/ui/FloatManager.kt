/*
 * Keeps a registry of floating windows keyed by tag, with a null tag mapped to "default".
 * createFloat rejects a tag already in the map; otherwise it builds a FloatView and asks it to
 * create its window. The view enters the map only when FloatShowCallback receives a successful
 * result. Lookup, visibility changes and dismissal all resolve the tag the same way and act on the
 * registered view.
 */
package com.jalrevo.ui

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import java.util.concurrent.ConcurrentHashMap

@SuppressLint("StaticFieldLeak")
object FloatManager {

    private val floatViews: ConcurrentHashMap<String, FloatView> =
        ConcurrentHashMap()


    // Floats created without a tag share the "default" tag.
    private fun getTag(floatTag: String?): String =
        floatTag ?: "default"

    // Normalizes the config's tag and reports whether a float with that tag already exists.
    private fun isTagInUse(config: FloatConfig): Boolean {
        // Writes the resolved tag back into the config, so FloatShowCallback can later use
        // floatTag!! as the map key.
        config.floatTag = getTag(config.floatTag)
        return floatViews.containsKey(config.floatTag!!)
    }

    /**
     * Only drops the map entry; the FloatView itself is not told to close.
     */
    fun removeFloat(floatTag: String?) =
        floatViews.remove(getTag(floatTag))

    fun getFloat(floatTag: String?): FloatView? {
        return floatViews[getTag(floatTag)]
    }

    fun getFloatViews(): ConcurrentHashMap<String, FloatView> {
        return floatViews
    }

    fun dismiss(floatTag: String?, force: Boolean) =
        getFloat(floatTag)?.let {
            if (force) it.remove(true) else it.exit()
        }

    /**
     * needShow defaults to the registered float's config.needShow, or true; when no float has the
     * tag, nothing is called and null is returned.
     */
    fun setFloatVisible(
        isShow: Boolean,
        floatTag: String? = null,
        needShow: Boolean = getFloat(floatTag)?.config?.needShow ?: true
    ) =
        getFloat(floatTag)?.setVisible(if (isShow) View.VISIBLE else View.GONE, needShow)

    fun createFloat(context: Context, config: FloatConfig) {
        if (!isTagInUse(config)) {
            val floatView = FloatView(context, config)
            floatView.createWindow(FloatShowCallback(config, floatView))
        } else {
            // The failure is sent to the callbacks and to ExceptionReporter.
            val errorMsg = "Tag exception. You need to set different EasyFloat tag."
            config.callbacks?.holder?.createdResult?.invoke(false, errorMsg, null)
            ExceptionReporter.report(errorMsg)
        }
    }

    class FloatShowCallback(private val config: FloatConfig, private val floatView: FloatView) :
        FloatView.FloatShowListener {

        override fun onResult(success: Boolean) {
            if (success) {
                FloatManager.getFloatViews()[config.floatTag!!] = floatView
            }
        }
    }

}
