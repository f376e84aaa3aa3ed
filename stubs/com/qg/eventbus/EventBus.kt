// Stands for com.qg.eventbus, the maker's repackaged EventBus: its names map onto org.greenrobot:eventbus.
package com.qg.eventbus

typealias Subscribe = org.greenrobot.eventbus.Subscribe
typealias ThreadMode = org.greenrobot.eventbus.ThreadMode
typealias EventBus = org.greenrobot.eventbus.EventBus
