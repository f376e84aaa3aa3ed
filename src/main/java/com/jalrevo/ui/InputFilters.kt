package com.jalrevo.ui

import android.text.InputFilter

/**
 * Input rules shared by the account forms.
 */
object InputFilters {
    /** Drops emoji and other surrogate-pair or symbol characters as they are typed. */
    private val noEmoji = InputFilter { source, start, end, _, _, _ ->
        val kept = StringBuilder()
        var changed = false
        for (i in start until end) {
            val c = source[i]
            val type = Character.getType(c)
            if (Character.isSurrogate(c) || type == Character.OTHER_SYMBOL.toInt()) changed = true else kept.append(c)
        }
        if (changed) kept else null
    }

    fun noEmojiFilter(): InputFilter = noEmoji
}
