/*
 * Serializable role details; every field defaults to an empty string.
 */
package com.torrora.android.sdk.bean

import java.io.Serializable

class QGRoleInfo(
    val roleId: String = "",
    val roleName: String = "",
    val serverId: String = "",
    val serverName: String = ""
) : Serializable
