/*
 * Checks the condition before each idle, so a condition that already holds returns at once;
 * otherwise each try idles the main looper and sleeps 10 ms so other threads can progress.
 */
package com.jalrevo.ui

import android.os.Looper
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

// Runs the main looper, where server answers arrive, until the condition holds; fails after 5 s.
fun waitFor(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 5000
    while (!condition()) {
        assertTrue("timed out", System.currentTimeMillis() < end)
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}
