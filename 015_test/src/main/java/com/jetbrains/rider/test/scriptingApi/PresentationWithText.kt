/*
 * Pairs a debugger test value node with a text string.
 */
package com.jetbrains.rider.test.scriptingApi

import com.jetbrains.rider.test.debugger.XTestValueNode

data class PresentationWithText(val presentation: XTestValueNode, val text: String)
