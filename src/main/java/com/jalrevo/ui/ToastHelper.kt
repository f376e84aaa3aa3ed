/*
 * Shows messages as centred custom toasts built from the qg_toast layout. When the activity is
 * null, destroyed or finishing, it falls back to a plain system toast through the SdkCore context.
 * showToast posts its work to the activity's UI thread, while showHtmlToast builds and shows its
 * toast directly on the calling thread. HTML toasts stay up longer than plain ones.
 */
package com.jalrevo.ui

import android.app.Activity
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import com.torrora.android.sdk.R
import com.torrora.android.sdk.SdkCore

object ToastHelper {
    /**
     * A null or empty message, or a missing SdkCore context, shows nothing. The toast is shown on
     * the main thread, so this can be called from any thread.
     */
    private fun showFallbackToast(message: String?) {
        if (!TextUtils.isEmpty(message)) {
            if (SdkCore.getInstance().getContext() != null) {
                Handler(Looper.getMainLooper()).post {
                    Toast.makeText(SdkCore.getInstance().getContext(), message, Toast.LENGTH_SHORT)
                        .show()
                }
            }
        }
    }

    fun showToast(activity: Activity?, message: String?) {
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            showFallbackToast(message)
            return
        }
        activity.runOnUiThread {
            // 由layout文件创建一个View对象
            val layout: View = View.inflate(
                activity,
                R.layout.qg_toast,
                activity.findViewById<ViewGroup>(R.id.toast_layout)
            )

            // qg_toast must contain a TextView with android.R.id.message, or this throws.
            val textView: TextView = layout.findViewById<TextView>(android.R.id.message)
            // 设置要显示的文字内容
            textView.text = message

            // 创建Toast对象
            val toast: Toast = Toast(activity.getApplicationContext())
            //设置Toast显示位置居中
            toast.setGravity(Gravity.CENTER, 0, 0)
            //设置Toast显示时长
            toast.setDuration(Toast.LENGTH_SHORT)
            //设置Toast显示的视图
            toast.setView(layout)
            // 显示Toast
            toast.show()
        }
    }

    fun showToast(activity: Activity?, messageRes: Int) {
        // A null activity gives a null message, which the fallback path then ignores, so nothing
        // is shown.
        showToast(activity, activity?.getString(messageRes))
    }

    fun showHtmlToast(activity: Activity?, message: String?) {
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            // The fallback shows the message as plain text, so in that case the HTML markup is not
            // rendered.
            showFallbackToast(message)
            return
        }

        // 由layout文件创建一个View对象
        val layout: View = View.inflate(
            activity,
            R.layout.qg_toast,
            activity.findViewById<ViewGroup>(R.id.toast_layout)
        )

        val textView: TextView = layout.findViewById<TextView>(android.R.id.message)
        // 设置要显示的文字内容
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // FROM_HTML_MODE_LEGACY exists only from API 24 (N); older devices use the
            // single-argument fromHtml.
            textView.setText(Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY))
        } else {
            textView.text = Html.fromHtml(message)
        }

        // 创建Toast对象
        val toast: Toast = Toast(activity.getApplicationContext())
        //设置Toast显示位置居中
        toast.setGravity(Gravity.CENTER, 0, 0)
        //设置Toast显示时长
        toast.setDuration(Toast.LENGTH_LONG)
        //设置Toast显示的视图
        toast.setView(layout)
        // 显示Toast
        toast.show()
    }
}
