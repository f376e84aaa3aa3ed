// Stands for TalkingData's game analytics entry com.tendcloud.tenddata.TalkingDataGA (not served).
package com.tendcloud.tenddata

import android.content.Context

object TalkingDataGA {
    var appId: String? = null
        private set
    var channel: String? = null
        private set

    fun init(context: Context, appId: String, channel: String) {
        this.appId = appId
        this.channel = channel
    }
}
