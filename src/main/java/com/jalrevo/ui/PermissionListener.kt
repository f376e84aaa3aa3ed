/*
 * Receives the overlay permission state after a request ends.
 */
package com.jalrevo.ui

interface PermissionListener {
    fun onPermissionResult(isOpen: Boolean)
}
