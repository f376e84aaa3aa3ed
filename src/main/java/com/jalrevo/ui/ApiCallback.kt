package com.jalrevo.ui

interface ApiCallback<T> {
    fun onSuccess(result: T)
    fun onFailed(error: SdkException)
}
