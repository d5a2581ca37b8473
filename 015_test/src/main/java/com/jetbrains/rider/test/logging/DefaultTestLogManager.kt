/*
 * Copies the rolling file handlers of the root and "protocol" loggers into a per-test directory
 * and later removes those copies. Setup attaches each copy beside its original and records it per
 * logger, and revert detaches and closes only what was recorded.
 */
package com.jetbrains.rider.test.logging

import com.intellij.openapi.diagnostic.RollingFileHandler
import java.io.File
import java.util.logging.Handler
import java.util.logging.Level
import java.util.logging.Logger

open class DefaultTestLogManager : TestLogManager {
    private val newHandlersPerCategory = hashMapOf<Logger, List<RollingFileHandler>>()

    private val allLoggers = listOf(Logger.getLogger(""), Logger.getLogger("protocol"))

    override fun setupPerTestLogging(logDirectory: File) {
        // remove all old files
        logDirectory.deleteRecursively()

        val oldHandlers = allLoggers
            .flatMap { it.handlers.filterIsInstance<RollingFileHandler>() }
            .filterNot { it.logPath.fileName.toString().contains("currentRun") }
            .distinctBy { it.logPath.fileName }

        val newHandlersMap = oldHandlers.associateWith { old ->
            val oldPath = old.logPath

            val newPath = logDirectory.resolve(oldPath.fileName.toString()).toPath()
            newPath.parent.toFile().mkdirs()
            val handler = RollingFileHandler(
                newPath,
                old.limit, old.count, old.append
            )

            // copy settings
            handler.level = Level.FINER
            handler.formatter = old.formatter
            handler.filter = old.filter

            handler
        }

        allLoggers.forEach {
            // Lookup is by handler identity, so each logger gets copies of only its own handlers.
            val newHandlers = it.handlers.mapNotNull { oldHandler -> newHandlersMap[oldHandler] }
            newHandlers.forEach(it::addHandler)
            newHandlersPerCategory[it] = newHandlers
        }
    }

    override fun revertPerTestLogSettings() {
        newHandlersPerCategory.forEach { (logger, handlers) ->
            handlers.forEach {
                logger.removeHandler(it)
                it.close()
            }
        }
        // Clearing makes a repeated revert do nothing.
        newHandlersPerCategory.clear()
    }
}
