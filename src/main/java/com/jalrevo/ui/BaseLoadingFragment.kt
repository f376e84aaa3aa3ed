/*
 * Gives subclasses a fixed setup order and a shared loading dialog: onCreateView inflates layoutId
 * and passes the root to initView, then onViewCreated calls initData, so initData runs after the
 * views exist. showLoading and dismissLoading call LoadingHelper with the host activity and log
 * any failure instead of throwing.
 */
package com.jalrevo.ui

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

abstract class BaseLoadingFragment : BaseFragment2() {
    abstract val layoutId: Int
    abstract fun initView(view: View)

    abstract fun initData()


    fun showLoading(msg: String? = null) {
        // Skips a second show while one is up; with no attached activity this check is false,
        // requireActivity then throws and runCatching logs it.
        if (activity?.let { LoadingHelper.isShowing(it) } == true) return
        runCatching {
            LoadingHelper.show(requireActivity(), msg)
        }.onFailure { e ->
            Log.e("BaseFragmentV2", "showLoading ${e.message}")
        }
    }

    fun dismissLoading() {
        runCatching {
            LoadingHelper.dismiss(requireActivity())
        }.onFailure { e ->
            Log.e("BaseFragmentV2", "dismissLoading ${e.message}")
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val parentView = inflater.inflate(layoutId, container, false)
        initView(parentView)
        return parentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData()
    }

}
