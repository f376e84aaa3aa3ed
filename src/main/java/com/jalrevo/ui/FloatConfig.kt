package com.jalrevo.ui

class FloatConfig {
    var floatTag: String? = null
    var layoutId: Int? = null
    var layoutInvoker: LayoutInvoker? = null
    var dragEnable = true
    var gravity = 0
    var offset = Pair(0, 0)
    var sidePattern = SidePattern.DEFAULT
    var immersionStatusBar = false
    var showMode = ShowMode.CURRENT_ACTIVITY
    var needShow = true
    var callbacks: FloatCallbacks? = null
}
