package com.jalrevo.ui

import android.content.Context
import java.util.Locale

/**
 * Gives SDK screens the language set in SdkSettings; without one the context is returned as is.
 */
object LocaleWrapper {
    fun wrap(context: Context): Context {
        val language = SdkSettings.getInstance().language ?: return context
        val config = android.content.res.Configuration(context.resources.configuration)
        config.setLocale(Locale.forLanguageTag(language))
        return context.createConfigurationContext(config)
    }
}
