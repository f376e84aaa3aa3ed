/*
 * Ties a presenter's lifetime to the activity's own lifetime.
 */
package com.torrora.android.sdk.mvp

import android.os.Bundle
import com.jalrevo.ui.BasePresenter
import com.torrora.android.sdk.base.BaseActivity

/**
 * A BaseActivity that owns a presenter: made before onCreate's body, destroyed with the screen.
 */
abstract class MvpBaseActivity<P : BasePresenter<*>> : BaseActivity() {
    protected lateinit var presenter: P

    protected abstract fun createPresenter(): P

    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before super.onCreate, so anything BaseActivity runs during onCreate can
        // already use the presenter.
        presenter = createPresenter()
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        // The presenter is torn down before the activity's own onDestroy.
        presenter.onDestroy()
        super.onDestroy()
    }
}
