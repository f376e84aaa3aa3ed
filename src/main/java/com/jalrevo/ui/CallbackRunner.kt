/*
 * Runs the given callback at once on the calling thread, passing on any exception it throws.
 */
package com.jalrevo.ui

object CallbackRunner {
    fun runCallback(callback: () -> Unit) {
        callback()
    }
}
