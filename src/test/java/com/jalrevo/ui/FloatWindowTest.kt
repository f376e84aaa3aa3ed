/*
 * Tests FloatWindow's showing, its tag registry, the permission path and the exit animation under
 * Robolectric. The first half shows real windows on a FragmentActivity and checks the outcomes
 * through createResult. The second half runs EdgeAnimatorProvider's exit animator straight to its
 * end and checks where it parks the window for each SidePattern.
 */
package com.jalrevo.ui

import android.animation.ValueAnimator
import android.app.Activity
import android.graphics.Insets
import android.graphics.Rect
import android.os.Looper
import android.provider.Settings
import android.view.Gravity
import android.view.View
import android.view.WindowInsets
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import com.torrora.android.sdk.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class FloatWindowTest {
    private lateinit var activity: FragmentActivity
    private val results = mutableListOf<Pair<Boolean, String?>>()
    private var view: View? = null
    private var dismissed = 0

    @Before
    fun setUp() {
        // FloatManager's registry is global, so a tag from an earlier test would be refused.
        FloatManager.getFloatViews().clear()
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    }

    /**
     * Builds a window at TOP|START with offset (30, 40); a null layout skips setLayout so the
     * missing-layout path can be tested.
     */
    private fun show(tag: String, layout: Int? = R.layout.qg_view_login_item, side: SidePattern = SidePattern.DEFAULT,
                     mode: ShowMode = ShowMode.CURRENT_ACTIVITY) =
        FloatWindow.create(activity).setTag(tag).setGravity(Gravity.TOP or Gravity.START, 30, 40).setSidePattern(side).setShowMode(mode)
            .apply { layout?.let { setLayout(it, null) } }
            .configure {
                // Each result is logged as (ok, message), and the view is kept only on success.
                createResult { ok, msg, v -> results += ok to msg; if (ok) view = v }
                dismiss { dismissed++ }
            }.show()

    /**
     * Advances the main looper one second, which is long enough for posted work and the exit
     * animation.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    @Test
    fun showsAtGravityAndOffsetAndRefusesTheSameTag() {
        show("a")
        idle()
        assertEquals(listOf(true to null), results)
        assertTrue(view!!.isAttachedToWindow)
        assertNotNull(view!!.findViewById<View>(R.id.qg_txt_login_item))
        with(view!!.rootView.layoutParams as WindowManager.LayoutParams) {
            assertEquals(Triple(Gravity.TOP or Gravity.START, 30, 40), Triple(gravity, x, y))
            // CURRENT_ACTIVITY gives an application window, not an overlay.
            assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION, type)
        }
        show("a")
        assertEquals(false to "Tag exception. You need to set different EasyFloat tag.", results.last())
    }

    @Test
    fun dismissFreesTheTagAndForcedDismissRemovesAtOnce() {
        show("b")
        idle()
        FloatWindow.dismissByTag("b")
        idle()
        assertNull(FloatManager.getFloat("b"))
        show("b")
        assertEquals(true to null, results.last())
        val root = view!!.rootView
        // true removes the window at once, so it is detached with no idle, and the dismiss
        // callback has now run for both windows.
        FloatWindow.dismissByTagForced("b", true)
        assertFalse(root.isAttachedToWindow)
        assertNull(FloatManager.getFloat("b"))
        assertEquals(2, dismissed)
    }

    @Test
    fun exitSlidesToTheEdgeThenRemoves() {
        show("c", side = SidePattern.LEFT)
        idle()
        val root = view!!.rootView
        // false animates first, so the window stays attached until the looper runs.
        FloatWindow.dismissByTagForced("c", false)
        assertTrue(root.isAttachedToWindow)
        idle()
        assertFalse(root.isAttachedToWindow)
        assertTrue(root.width > 0)
        // LEFT parks the window one width past the left edge, so x = -width.
        assertEquals(-root.width, (root.layoutParams as WindowManager.LayoutParams).x)
        assertNull(FloatManager.getFloat("c"))
        assertEquals(1, dismissed)
    }

    @Test
    fun noLayoutThrowsTheLayoutMessage() {
        // The failure reaches createResult with the same message, and nothing is registered.
        val e = assertThrows(Exception::class.java) { show("d", layout = null) }
        assertEquals("No layout exception. You need to set up the layout file.", e.message)
        assertEquals(listOf(false to e.message), results)
        assertNull(FloatManager.getFloat("d"))
    }

    @Test
    fun overlayAsksForThePermissionAndShowsOnlyOnceGranted() {
        show("e", mode = ShowMode.ALL_TIME)
        idle()
        // Without the permission, PermissionHelper's fragment asks for the overlay settings
        // screen.
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.intent.action)
        // A cancelled return with the permission still off fails the show with the permission
        // message.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null)
        assertEquals(listOf(false to "No permission exception. You need to turn on overlay permissions."), results)
        assertNull(FloatManager.getFloat("e"))
        ShadowSettings.setCanDrawOverlays(true)
        // Once the permission is granted, the show succeeds straight away and uses an overlay
        // window type.
        show("e", mode = ShowMode.ALL_TIME)
        assertEquals(true to null, results.last())
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, (view!!.rootView.layoutParams as WindowManager.LayoutParams).type)
    }

    // EdgeAnimatorProvider: a laid-out view, not attached, so its on-screen y is 0.
    private val screen get() = Rect().also { activity.windowManager.defaultDisplay.getRectSize(it) }

    /**
     * A view laid out at w by h whose root insets report a bottom navigation bar navBar pixels
     * tall.
     */
    private fun box(w: Int, h: Int, navBar: Int = 0) = object : FrameLayout(activity) {
        override fun getRootWindowInsets(): WindowInsets =
            WindowInsets.Builder().setInsets(WindowInsets.Type.navigationBars(), Insets.of(0, 0, 0, navBar)).build()
    }.apply { layout(0, 0, w, h) }

    // Runs the exit animator to its end and returns the (x, y) it left in the params.
    private fun exitTo(side: SidePattern, x: Int, y: Int, view: View = box(100, 50)): Pair<Int, Int> {
        // setCurrentFraction(1f) applies the animator's end value at once, so no clock is needed.
        val p = WindowManager.LayoutParams().also { it.x = x; it.y = y }
        (EdgeAnimatorProvider().getExitAnimator(view, p, activity.windowManager, side) as ValueAnimator).setCurrentFraction(1f)
        return p.x to p.y
    }

    @Test
    fun fixedSidesGoToTheirEdge() {
        // Starting from a 100 by 50 box, LEFT ends at -100, right ends at screen.right, TOP ends
        // at -50 and BOTTOM ends at screen.bottom, while the other coordinate stays put.
        assertEquals(-100 to 40, exitTo(SidePattern.LEFT, 200, 40))
        assertEquals(screen.right to 40, exitTo(SidePattern.RESULT_RIGHT, 10, 40))
        assertEquals(200 to -50, exitTo(SidePattern.TOP, 200, 300))
        assertEquals(200 to screen.bottom, exitTo(SidePattern.BOTTOM, 200, 5))
    }

    @Test
    fun autoPatternsPickTheNearerEdge() {
        // DEFAULT at x 10 is 10 from the left and farther from the right, so it goes left. At x
        // screen.right-110 the right gap is screen.right-(screen.right-110)-100 = 10, so it goes
        // right. y 20 and y screen.bottom-60 go to top and bottom the same way.
        assertEquals(-100 to 40, exitTo(SidePattern.DEFAULT, 10, 40))
        assertEquals(screen.right to 40, exitTo(SidePattern.AUTO_HORIZONTAL, screen.right - 110, 40))
        assertEquals(10 to -50, exitTo(SidePattern.AUTO_VERTICAL, 10, 20))
        assertEquals(10 to screen.bottom, exitTo(SidePattern.RESULT_VERTICAL, 10, screen.bottom - 60))
    }

    @Test
    fun aTieGoesRightOrDown() {
        // A box screen.right-20 wide at x 10 leaves 10 pixels on each side and exits right; the
        // vertical case also ties at 10 and exits down.
        assertEquals(screen.right to 40, exitTo(SidePattern.DEFAULT, 10, 40, box(screen.right - 20, 50)))
        assertEquals(40 to screen.bottom, exitTo(SidePattern.AUTO_VERTICAL, 40, 10, box(100, screen.bottom - 20)))
    }

    @Test
    fun bottomClearsTheNavigationBarOnlyWhenTheViewSitsAtParamsY() {
        // At y 0, params y matches the unattached view's on-screen y of 0, so the exit adds the
        // 48-pixel bar and ends at screen.bottom+48. At y 5 they differ, and the exit stops at
        // screen.bottom.
        assertEquals(10 to screen.bottom + 48, exitTo(SidePattern.BOTTOM, 10, 0, box(100, 50, navBar = 48)))
        assertEquals(10 to screen.bottom, exitTo(SidePattern.BOTTOM, 10, 5, box(100, 50, navBar = 48)))
    }
}
