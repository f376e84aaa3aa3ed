/*
 * Declares no methods; it only marks implementing types.
 */
package com.torrora.android.sdk.listener

interface GooglePreRegisterListener
