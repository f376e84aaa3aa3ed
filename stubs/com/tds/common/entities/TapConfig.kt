// Stands in for TapTap's login SDK (TapSDK v3, com.tds.common.entities), which is not served.
package com.tds.common.entities

import android.content.Context

class TapConfig(val clientId: String?, val clientToken: String?, val context: Context?, val regionType: Int) {
    class Builder {
        private var clientId: String? = null
        private var clientToken: String? = null
        private var context: Context? = null
        private var regionType = 0

        fun withClientId(clientId: String?) = apply { this.clientId = clientId }
        fun withClientToken(clientToken: String?) = apply { this.clientToken = clientToken }
        fun withAppContext(context: Context) = apply { this.context = context }
        fun withRegionType(regionType: Int) = apply { this.regionType = regionType }
        fun build() = TapConfig(clientId, clientToken, context, regionType)
    }
}
