/*
 * Adds a presenter to the loading fragment: createPresenter runs in onCreateView before the base
 * class inflates and calls initView, so initView and initData can use it, and the presenter's
 * onDestroy runs after the fragment's own.
 */
package com.jalrevo.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

abstract class BasePresenterFragment<V, P : BasePresenter<V>> : BaseLoadingFragment() {

    protected lateinit var presenter: P

    protected abstract fun createPresenter(): P

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        presenter = createPresenter()
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onDestroy()
    }
}
