/*
 * Snapshot of a running process's id, command line and executable path, taken at construction. A
 * missing command line or path reads as "<NULL>", while the executable name is null when the path
 * is unavailable or cannot be read.
 */
package com.jetbrains.rider.test.scriptingApi

import com.jetbrains.rider.test.framework.frameworkLogger
import java.io.File

data class RunningProcessInfo(val handle: ProcessHandle) {
    val pid: Long = handle.pid()
    val commandLine: String = handle.info().commandLine().orElse("<NULL>")
    val fullCommand: String = handle.info().command().orElse("<NULL>")
    val executableName: String? = handle.info().command().orElse(null)?.let {
        try {
            File(it).name
        } catch (ex: Throwable) {
            frameworkLogger.warn("Failed to get executable name from $it", ex)
            null
        }
    }
}
