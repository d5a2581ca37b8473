/*
 * Pairs a debugger XValue with its evaluated result string.
 */
package com.jetbrains.rider.test.scriptingApi

import com.intellij.xdebugger.frame.XValue

data class EvaluationResult(val value: XValue, val result: String) {
}
