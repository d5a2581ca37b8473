/*
 * Checks whether a process output key is standard output, for filtering debugged program output.
 */
package com.jetbrains.rider.test.scriptingApi

import com.intellij.execution.process.ProcessOutputType
import com.intellij.openapi.util.Key

object DebugProgramIsStdout : (Key<*>) -> Boolean {
    override fun invoke(key: Key<*>): Boolean = ProcessOutputType.isStdout(key)
}
