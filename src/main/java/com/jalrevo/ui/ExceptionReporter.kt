package com.jalrevo.ui

import android.util.Log

object ExceptionReporter {
    fun report(message: String) {
        Log.e("GSFloat", message)
    }
}
