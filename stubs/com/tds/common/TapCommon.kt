// Stands in for TapTap's login SDK (TapSDK v3, com.tds.common), which is not served.
package com.tds.common

import com.tds.common.entities.TapConfig

object TapCommon {
    var config: TapConfig? = null
        private set

    @JvmStatic
    fun init(config: TapConfig) {
        this.config = config
    }
}
