package com.jalrevo.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.torrora.android.sdk.base.BaseActivity
import com.torrora.android.sdk.bean.QGOrderInfo
import com.torrora.android.sdk.bean.QGRoleInfo

// Hosts BillingFragment, which runs the whole payment; the extras become its arguments.
class BillingActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(android.R.id.content, BillingFragment().apply { arguments = intent.extras })
                .commit()
        }
    }

    companion object {
        @JvmStatic
        fun start(activity: Activity, orderInfo: QGOrderInfo, roleInfo: QGRoleInfo) {
            activity.startActivity(Intent(activity, BillingActivity::class.java)
                .putExtra("orderInfo", orderInfo)
                .putExtra("roleInfo", roleInfo))
        }
    }
}
