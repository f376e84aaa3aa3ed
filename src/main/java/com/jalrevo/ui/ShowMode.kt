package com.jalrevo.ui

// CURRENT_ACTIVITY: a window of the activity; ALL_TIME: an overlay that needs the overlay permission.
enum class ShowMode { CURRENT_ACTIVITY, ALL_TIME }
