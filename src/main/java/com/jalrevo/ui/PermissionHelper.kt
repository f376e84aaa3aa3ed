/*
 * Checks and requests the draw-over-other-apps permission. A request adds a headless fragment that
 * opens the system overlay settings on its first creation. When the user returns, the fragment
 * re-reads the permission instead of trusting the result code, reports the state and removes
 * itself.
 */
package com.jalrevo.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

object PermissionHelper {

    fun hasPermission(context: Context) = Settings.canDrawOverlays(context)

    // The overlay setting is opened from a headless fragment that reports its result; without a
    // FragmentActivity there is nothing to report back through, so the current state is reported.
    fun requestPermission(activity: Activity, listener: PermissionListener) {
        val manager = (activity as? FragmentActivity)?.supportFragmentManager
            ?: return listener.onPermissionResult(hasPermission(activity))
        manager.beginTransaction().add(PermissionFragment(listener), "GSPermission").commitAllowingStateLoss()
    }

    /**
     * A null listener is allowed so the fragment can be recreated without arguments; such a copy
     * reports to no one.
     */
    class PermissionFragment(private val listener: PermissionListener? = null) : Fragment() {

        private val launcher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            listener?.onPermissionResult(hasPermission(requireContext()))
            parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
        }

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // This runs only on first creation, so a fragment restored after recreation does not
            // open the settings a second time.
            if (savedInstanceState == null) {
                launcher.launch(Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + requireContext().packageName)))
            }
        }
    }
}
