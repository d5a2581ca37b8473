package com.jetbrains.rider.test.framework

/**
 * State of the current file downloading, unarchiving or setup activity
 */
data class ToolSetupState(val isInProgress: Boolean, val description: String? = null)
