package com.jalrevo.ui

import android.view.View

fun interface LayoutInvoker {
    fun invoke(view: View)
}
