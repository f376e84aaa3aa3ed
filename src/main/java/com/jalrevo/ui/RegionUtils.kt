/*
 * Decides region from the primary locale's country, not from device location.
 */
package com.jalrevo.ui

import android.content.Context

object RegionUtils {
    /** True when the device's locale country is mainland China. */
    fun isMainlandRegion(context: Context) = context.resources.configuration.locales[0].country == "CN"
}
