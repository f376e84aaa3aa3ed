package com.jalrevo.ui

/**
 * Posted on the EventBus: "send_code.success", "send_code.failed", "action.login_failed", "action.logout".
 */
class EmailCodeEvent(val action: String)
