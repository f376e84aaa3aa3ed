/*
 * Hosts the system prompt for the Android 13 notification permission and closes itself once there
 * is nothing left to ask. The static checkNotificationPermission starts it only on API 33 and
 * above, and only when the Firebase Messaging service class can be loaded; the activity then
 * requests POST_NOTIFICATIONS if it is not yet granted and finishes when the result arrives,
 * granted or not.
 */
package com.torrora.android.sdk.firebase

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.torrora.android.sdk.R
import com.torrora.android.sdk.base.BaseActivity

class NotificationRequestActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.qg_activity_main)

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requestNotification()
        }else{
            // Below API 33 posting notifications needs no runtime grant, so there is nothing to
            // ask.
            finish()
        }
    }

    private fun requestNotification() {
        // Check if the permission is already granted
        val checkPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)

        Log.d(TAG, "checkPermission ${checkPermission}")

        if (checkPermission != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted, request it
            Log.d(TAG, "requestPermissions")
            // The answer is delivered to onRequestPermissionsResult, which ends the screen.
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                REQUEST_CODE
            )
        }else{
            finish()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Finishes whatever the request code or grant outcome; the answer itself is not read here.
        finish()
    }

    companion object Companion{

        private const val TAG = "GSNotifyRequestAct"
        private const val REQUEST_CODE = 2403

        /**
         * Android 13+ requires the POST_NOTIFICATIONS permission
         */
        @JvmStatic
        fun checkNotificationPermission(activity: Activity) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                try{
                    // Throws ClassNotFoundException when Firebase Messaging is absent from the
                    // app, which the catch below logs instead of launching.
                    Class.forName("com.google.firebase.messaging.FirebaseMessagingService")
                    activity.startActivity(
                        Intent(activity,
                            NotificationRequestActivity::class.java
                        )
                    )
                }catch(e: Exception) {
                    Log.d(TAG, "${e.message}")
                }
            }
        }
    }
}
