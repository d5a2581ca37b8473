/*
 * Contract for sending logs to a per-test directory and undoing it; Scope forwards both calls to
 * the manager it exposes.
 */
package com.jetbrains.rider.test.logging

import java.io.File

interface TestLogManager {
    fun setupPerTestLogging(logDirectory: File)
    fun revertPerTestLogSettings()

    interface Scope : TestLogManager {
        val testLogManager: TestLogManager

        override fun setupPerTestLogging(logDirectory: File) {
            testLogManager.setupPerTestLogging(logDirectory)
        }

        override fun revertPerTestLogSettings() {
            testLogManager.revertPerTestLogSettings()
        }
    }
}
