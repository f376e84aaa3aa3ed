/*
 * Initializes the Audience Network ads SDK with the application context only when the
 * RewardedVideoAd class can be loaded; otherwise it logs and returns.
 */
package com.jalrevo.ui

import android.app.Activity
import android.util.Log
import com.facebook.ads.AudienceNetworkAds

object MetaAdInitializer {
    fun initMetaAds(activity: Activity) {
        try {
            Class.forName("com.facebook.ads.RewardedVideoAd")
        } catch (_: ClassNotFoundException) {
            Log.d("GSMetaAdImpl", "no meta ad")
            return
        }

        AudienceNetworkAds.initialize(activity.applicationContext)
    }
}
