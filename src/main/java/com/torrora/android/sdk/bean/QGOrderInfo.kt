package com.torrora.android.sdk.bean

import java.io.Serializable

// The goods a game pays for; amount is the price as the game shows it.
class QGOrderInfo(
    val goodsId: String,
    val productName: String = "",
    val amount: String = "",
    val cpOrderNo: String = "",
    val extra: String = ""
) : Serializable
