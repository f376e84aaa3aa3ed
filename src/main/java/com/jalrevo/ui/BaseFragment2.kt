package com.jalrevo.ui

import androidx.fragment.app.Fragment
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Base of the SDK's fragments: a fragment with @Subscribe methods receives EventBus events
 * while it is started.
 */
open class BaseFragment2 : Fragment() {
    private val subscribes: Boolean
        get() = javaClass.methods.any { it.isAnnotationPresent(Subscribe::class.java) }

    /** True when the fragment handled the back press itself. */
    open fun onBackPressed(): Boolean = false

    override fun onStart() {
        super.onStart()
        if (subscribes && !EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }
}
