/*
 * Robolectric tests for SdkInitializer.initSdk and for the notification permission screen. start
 * sets the given pairs as the app's meta-data, points SdkSettings at a local SdkServer, opens a
 * ReviewDialogActivity and calls initSdk, then waits for init data from the server. The tests then
 * read what each SDK object was given, or search the log for what IronSource's own threads wrote.
 * These SDK objects are process-wide singletons, so tearDown sets their private fields back by
 * reflection and removes the listener registered under Seen, so that one test's keys never show up
 * in the next.
 */
package com.jalrevo.ui

import android.Manifest.permission.POST_NOTIFICATIONS
import android.app.Activity
import android.content.pm.PackageManager.PERMISSION_DENIED
import androidx.core.os.bundleOf
import com.ironsource.environment.ContextProvider
import com.taptap.sdk.LoginSdkConfig
import com.taptap.sdk.TapLoginHelper
import com.tds.common.TapCommon
import com.tendcloud.tenddata.TalkingDataGA
import com.torrora.android.sdk.custom.ReviewDialogActivity
import com.torrora.android.sdk.firebase.NotificationRequestActivity
import net.aihelp.init.AIHelpSupport
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import sdkserver.SdkServer

@RunWith(RobolectricTestRunner::class)
class StartupTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = SdkServer()
    private val seen = ArrayList<String>()

    /**
     * Finds a field declared on the object's own class, not a superclass, and makes it accessible,
     * so private singleton state can be read or reset.
     */
    private fun field(o: Any, name: String) = o.javaClass.getDeclaredField(name).apply { isAccessible = true }

    @After
    fun tearDown() {
        server.stop()
        SdkSettings.getInstance().serverUrl = ""
        SdkManager.setInitData(null)
        // Initialising TapLoginHelper again with a null client id clears the id initSdk gave it.
        TapLoginHelper.init(app, null, LoginSdkConfig())
        // An object declaration is its own instance, so each pair names the object and the field
        // on it to set to null; appId and config have private setters and can only be reset this
        // way.
        listOf(TalkingDataGA to "appId", AIHelpSupport to "appKey", AIHelpSupport to "callback", TapCommon to "config")
            .forEach { (o, f) -> field(o, f).set(o, null) }
        // Clearing initialized makes the next initSdk set up AIHelp again; otherwise AIHelpSupport
        // would report a registered callback at once.
        listOf(AIHelpSupport, AIHelpHelper).forEach { field(it, "initialized").set(it, false) }
        (field(ContextProvider.getInstance(), "c").get(ContextProvider.getInstance()) as MutableMap<*, *>).remove("Seen")
    }

    // Starts the SDK as a game does: meta-data in the manifest, an SDK screen open, then initSdk.
    private fun start(vararg meta: Pair<String, Any>): Activity {
        // Replaces the whole bundle, so no key from another test remains; start() with no pairs
        // leaves an empty bundle.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData = bundleOf(*meta)
        SdkSettings.getInstance().serverUrl = server.start()
        // The screen is open before initSdk, and startsEachWithItsKey finds the notification
        // request started from it.
        val screen = Robolectric.buildActivity(ReviewDialogActivity::class.java).setup().get()
        SdkInitializer.initSdk()
        // initSdk ends on server answers delivered through the main looper; init data being set
        // marks that point.
        waitFor { SdkManager.getInitData() != null }
        return screen
    }

    /**
     * Searches a log's tag and message joined by a space, so the text may run across both.
     */
    private fun logs(text: String) = ShadowLog.getLogs().any { text in "${it.tag} ${it.msg}" }

    @Test
    fun startsEachWithItsKey() {
        val screen = start("IronSource_AppKey" to "iskey1", "ISAdQuality_TestMode" to true, "TD_AppID" to "td-1", "AIHelp_AppKey" to "ak", "AIHelp_Domain" to "x.aihelp.net",
            "AIHelp_AppId" to "ai-1", "TapTap_Client_ID" to "tap-1", "TapTap_Client_Token" to "tok")
        // MetaDataUtils reads back the string written into the meta-data.
        assertEquals("tap-1", MetaDataUtils.getMetaString(app, "TapTap_Client_ID"))
        assertEquals("td-1", TalkingDataGA.appId)
        assertEquals(listOf("ak", "x.aihelp.net", "ai-1"), listOf(AIHelpSupport.appKey, AIHelpSupport.domain, AIHelpSupport.appId))
        assertTrue(field(AIHelpHelper, "initialized").getBoolean(AIHelpHelper))
        assertEquals(listOf("tap-1", "tok"), TapCommon.config!!.let { listOf(it.clientId, it.clientToken) })
        // Only the open SDK screen could have started this screen.
        assertEquals(NotificationRequestActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        // LevelPlay and AdQuality are the real SDKs: their logs, written from their own threads,
        // show that the key and the test mode reached them.
        waitFor { logs("LevelPlay.init() appkey: iskey1") }
        waitFor { logs("Initializing with app key iskey1") }
        waitFor { logs("testMode=true") }
    }

    @Test
    fun skipsWithoutKeys() {
        // With an empty bundle no key exists, so none of the SDKs is given a key.
        start()
        assertNull(TalkingDataGA.appId)
        assertNull(AIHelpSupport.appKey)
        assertNull(TapCommon.config)
        assertFalse(logs("LevelPlay.init()"))
    }

    /**
     * Records the class name of each activity that ContextProvider reports to a listener on resume
     * or pause.
     */
    class Seen(private val seen: MutableList<String>) : ContextProvider.a {
        override fun onResume(activity: Activity) { seen += "resume ${activity.javaClass.simpleName}" }
        override fun onPause(activity: Activity) { seen += "pause ${activity.javaClass.simpleName}" }
    }

    @Test
    fun resumeAndPauseReachIronSource() {
        start()
        // Registered after start, so only the new screen's resume and pause are recorded.
        ContextProvider.getInstance().registerLifeCycleListener(Seen(seen))
        // setup() resumes the new screen and pause() pauses it, so exactly one of each is
        // expected.
        Robolectric.buildActivity(ReviewDialogActivity::class.java).setup().pause()
        assertEquals(listOf("resume ReviewDialogActivity", "pause ReviewDialogActivity"), seen)
    }

    @Test
    fun notificationScreenAsksWhenNotGranted() {
        // No notification permission is granted, so the new screen asks for POST_NOTIFICATIONS
        // alone and stays open until answered.
        val screen = Robolectric.buildActivity(NotificationRequestActivity::class.java).setup().get()
        assertEquals(POST_NOTIFICATIONS, shadowOf(screen).lastRequestedPermission.requestedPermissions.single())
        assertFalse(screen.isFinishing)
        // The answer uses the request code the screen asked with; even a denial closes the screen.
        screen.onRequestPermissionsResult(shadowOf(screen).lastRequestedPermission.requestCode, arrayOf(POST_NOTIFICATIONS), intArrayOf(PERMISSION_DENIED))
        assertTrue(screen.isFinishing)
    }

    @Test
    fun notificationScreenFinishesWhenGranted() {
        // With the permission granted beforehand, the screen asks nothing and finishes during
        // setup.
        shadowOf(app).grantPermissions(POST_NOTIFICATIONS)
        val screen = Robolectric.buildActivity(NotificationRequestActivity::class.java).setup().get()
        assertNull(shadowOf(screen).lastRequestedPermission)
        assertTrue(screen.isFinishing)
    }
}
