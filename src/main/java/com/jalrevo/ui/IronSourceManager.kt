/*
 * Starts the IronSource LevelPlay mediation and Ad Quality SDKs and forwards activity resume and
 * pause to IronSource. init must run before onResume and onPause: it sets sdkAvailable, and until
 * it finds the IronSource class on the classpath both lifecycle calls do nothing. The app key
 * comes from manifest metadata. With no key, init stops before either SDK is set up, although
 * sdkAvailable is already true by then.
 */
package com.jalrevo.ui

import android.app.Activity
import android.content.Context
import android.util.Log
import com.ironsource.adqualitysdk.sdk.ISAdQualityConfig
import com.ironsource.adqualitysdk.sdk.ISAdQualityInitError
import com.ironsource.adqualitysdk.sdk.ISAdQualityInitListener
import com.ironsource.adqualitysdk.sdk.IronSourceAdQuality
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.impressionData.ImpressionData
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.LevelPlayConfiguration
import com.unity3d.mediation.LevelPlayInitError
import com.unity3d.mediation.LevelPlayInitListener
import com.unity3d.mediation.LevelPlayInitRequest

object IronSourceManager {
    /**
     * Set once in init; it records only that the class is present, not that either SDK finished
     * initialising.
     */
    private var sdkAvailable: Boolean = false

    private fun logDebug(message: String) {
        Log.d("GSIronSource", message)
    }

    fun init(context: Context) {
        // Check whether the IronSource SDK is on the classpath
        try {
            // Class.forName throws ClassNotFoundException when the class is absent, and the catch
            // turns that into an early return with sdkAvailable left false.
            Class.forName("com.ironsource.mediationsdk.IronSource")
            sdkAvailable = true
        } catch (t: Exception) {
            logDebug("no irons")
            return
        }
        val appKey: String? = MetaDataUtils.getMetaString(context, "IronSource_AppKey")
        if (appKey.isNullOrEmpty()) return
        IronSource.addImpressionDataListener(EmptyImpressionListener())
        val selectedAdFormat: MutableList<LevelPlay.AdFormat> = ArrayList<LevelPlay.AdFormat>()
        selectedAdFormat.add(LevelPlay.AdFormat.REWARDED) // 激励视频
        selectedAdFormat.add(LevelPlay.AdFormat.INTERSTITIAL) // 插页式
        selectedAdFormat.add(LevelPlay.AdFormat.BANNER) // 横幅
        val initRequest: LevelPlayInitRequest =
            LevelPlayInitRequest.Builder(appKey).withLegacyAdFormats(selectedAdFormat).build()

        // Init LevelPlay
        logDebug("init ironSource SDK with appKey: $appKey")
        LevelPlay.init(context, initRequest, LevelPlayInitCallback())

        // Init AdQuality
        var builder: ISAdQualityConfig.Builder = ISAdQualityConfig.Builder()
        builder.setAdQualityInitListener(AdQualityInitCallback())
        // Test mode comes from the ISAdQuality_TestMode metadata flag, and Ad Quality is
        // initialised with the same app key as LevelPlay.
        builder.setTestMode(MetaDataUtils.getMetaBoolean(context, "ISAdQuality_TestMode"))
        IronSourceAdQuality.getInstance().initialize(context, appKey, builder.build())
    }

    fun onResume(activity: Activity) {
        if (!sdkAvailable) return
        IronSource.onResume(activity)
    }

    fun onPause(activity: Activity) {
        if (!sdkAvailable) return
        IronSource.onPause(activity)
    }

    internal class EmptyImpressionListener : ImpressionDataListener {
        override fun onImpressionSuccess(impressionData: ImpressionData?) {
        }
    }

    internal class LevelPlayInitCallback  : LevelPlayInitListener {
        override fun onInitFailed(error: LevelPlayInitError) {
        }

        override fun onInitSuccess(configuration: LevelPlayConfiguration) {
        }
    }

    internal class AdQualityInitCallback : ISAdQualityInitListener {
        override fun adQualitySdkInitFailed(error: ISAdQualityInitError?, message: String?) {
            // A failure is only logged: nothing retries and sdkAvailable is not changed.
            logDebug("adQualitySdkInitFailed " + error + " message: " + message)
        }

        override fun adQualitySdkInitSuccess() {
            logDebug("adQualitySdkInitSuccess")
        }
    }
}
