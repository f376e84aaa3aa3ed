/*
 * Reads entries from the manifest's application meta-data, answering null or false when the
 * package lookup fails or the key is absent.
 */
package com.jalrevo.ui

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle

/**
 * Reads the application's <meta-data> entries.
 */
object MetaDataUtils {
    private fun metaData(context: Context): Bundle? = runCatching {
        context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData
    }.getOrNull()

    /**
     * Any stored type comes back as text, e.g. an integer 5 as "5".
     */
    fun getMetaString(context: Context, key: String): String? = metaData(context)?.get(key)?.toString()

    fun getMetaBoolean(context: Context, key: String): Boolean = metaData(context)?.getBoolean(key) ?: false
}
