/*
 * Carries an integer code beside the message. Equality and hashing use only code and msg, and
 * toString gives, for example, code:1,msg:timeout.
 */
package com.jalrevo.ui

/**
 * SDK 异常类。
 *
 * @param code 错误码
 * @param msg 错误信息
 */
class SdkException(val code: Int, val msg: String) : Exception(msg) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SdkException) return false
        if (code != other.code) return false
        if (msg != other.msg) return false
        return true
    }

    override fun hashCode(): Int {
        var result = code
        result = 31 * result + msg.hashCode()
        return result
    }

    override fun toString(): String {
        return "code:$code,msg:$msg"
    }
}
