/*
 * Adds Rider specifics to per-test logging. After the inherited setup, it remembers the test
 * directory and sends each logger model a path relative to the root test log directory. It also
 * finds that test's frontend log and the backend log of the first backend process.
 */
package com.jetbrains.rider.test.logging

import com.intellij.openapi.util.io.FileUtil
import com.jetbrains.rdclient.diagnostics.allLoggerModels
import com.jetbrains.rider.RiderEnvironment
import com.jetbrains.rider.test.TestDirectories
import java.io.File
import java.util.regex.Pattern

class RiderTestLogManager(
    traceSettings: TraceSettings
) : TracesTestLogManager(traceSettings) {
    /**
     * Set only by setupPerTestLogging; the log getters throw if called before it.
     */
    private lateinit var currentLogDirectory: File

    fun getBackendLog(): File {
        val pid = RiderEnvironment.backendProcessIdList.first().toLong()
        val optional = ProcessHandle.of(pid)
        if (optional.isPresent) {
            val process = optional.get()
            // For pid 1234, this matches names like "backend.x.1234.log"; single() throws unless
            // exactly one file matches.
            return FileUtil.findFilesByMask(Pattern.compile("backend\\..*\\.${process.pid()}\\.log"), currentLogDirectory).single()
        } else error("Backend process with id $pid is not alive.")
    }

    fun getFrontendLog(): File {
        return File(currentLogDirectory, "idea.log")
    }

    override fun setupPerTestLogging(logDirectory: File) {
        super.setupPerTestLogging(logDirectory)
        currentLogDirectory = logDirectory

        for (loggerModel in allLoggerModels()) {
            // For example, a root of logs and a test directory of logs/a/b give "a/b".
            loggerModel.testLogDir.set(
                TestDirectories.logDirectory.toPath().relativize(logDirectory.toPath()).toString()
            )
        }
    }
}
