/*
 * initSdk runs once per application context unless init fails: it posts /v1/init and, on the
 * reply, stores InitData in SdkManager and calls onInitFinished. The third-party SDKs start in the
 * same call without waiting for that reply, so they start even when init fails.
 */
package com.jalrevo.ui

import android.content.Context
import android.util.Log
import com.torrora.android.sdk.SdkCore
import com.torrora.android.sdk.firebase.NotificationRequestActivity
import com.torrora.android.sdk.http.bean.InitData
import org.json.JSONObject

/**
 * Starts the SDK once: loads the init data from the server and starts the third-party SDKs
 * whose keys are in the application's meta-data.
 */
object SdkInitializer {
    private var startedFor: Context? = null

    fun initSdk() {
        // This throws unless SdkCore.init ran first.
        val context = SdkCore.getInstance().getContext()
        // This is an identity check, so a repeat call does nothing, even while the first request
        // is still pending.
        if (startedFor === context) return
        startedFor = context
        ApiClient.post("/v1/init", JSONObject(), object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                // A reply without a data object still yields InitData, with every flag at its
                // default.
                SdkManager.setInitData(InitData.fromJson(result.optJSONObject("data") ?: JSONObject()))
                SdkCallbacks.getSdkCallback().onInitFinished(true, "")
            }

            override fun onFailed(error: SdkException) {
                Log.e("GSSdkInitializer", "init failed $error")
                // Cleared so the next initSdk call retries from the start.
                startedFor = null
                SdkCallbacks.getSdkCallback().onInitFinished(false, error.msg)
            }
        })
        IronSourceManager.init(context)
        TalkingDataInitializer.init(context)
        TapLoginManager.init(context)
        val aiHelpKey = MetaDataUtils.getMetaString(context, "AIHelp_AppKey")
        // That SDK starts only when its app key is set; a missing domain or id becomes an empty
        // string.
        if (!aiHelpKey.isNullOrEmpty()) {
            AIHelpHelper.init(
                context, aiHelpKey,
                MetaDataUtils.getMetaString(context, "AIHelp_Domain") ?: "",
                MetaDataUtils.getMetaString(context, "AIHelp_AppId") ?: ""
            )
        }
        // Without a top activity these two steps are skipped, not deferred.
        ActivityTracker.getTopActivity()?.let {
            MetaAdInitializer.initMetaAds(it)
            NotificationRequestActivity.checkNotificationPermission(it)
        }
    }
}
