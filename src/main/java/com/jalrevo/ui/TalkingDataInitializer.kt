/*
 * Starts TalkingData analytics with the TD_AppID manifest value, and does nothing when that value
 * is missing or empty.
 */
package com.jalrevo.ui

import android.content.Context
import com.tendcloud.tenddata.TalkingDataGA

object TalkingDataInitializer {
    fun init(context: Context) {
        val appId: String? = MetaDataUtils.getMetaString(context, "TD_AppID")
        if (appId.isNullOrEmpty()) return
        TalkingDataGA.init(context, appId, "TalkingData")
    }
}
