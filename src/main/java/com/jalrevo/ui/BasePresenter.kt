package com.jalrevo.ui

// Holds the view until onDestroy drops it; results after that reach nobody.
open class BasePresenter<V>(private var view: V?) {
    fun getView(): V? = view

    open fun onDestroy() {
        view = null
    }
}
