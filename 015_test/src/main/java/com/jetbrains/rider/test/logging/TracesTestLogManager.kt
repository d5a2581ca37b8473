/*
 * Extends the default per-test logging so that the categories from TraceSettings are logged at
 * FINER for one test and then restored. Setup records each logger's prior level, lowers it, and
 * registers a trace scenario named after the test's log directory under a fresh lifetime. Revert
 * terminates that lifetime and puts the saved levels back, so the two calls are expected to
 * alternate.
 */
package com.jetbrains.rider.test.logging

import com.jetbrains.rd.platform.diagnostics.LogTraceScenarioBase
import com.jetbrains.rd.platform.diagnostics.LogTraceScenariosRegistry
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.SequentialLifetimes
import com.jetbrains.rider.test.TestDirectories
import com.jetbrains.rider.test.framework.frameworkLogger
import java.io.File
import java.util.logging.Level
import java.util.logging.Logger

open class TracesTestLogManager(val traceSettings: TraceSettings) : DefaultTestLogManager() {
    /**
     * A null saved level means the logger inherited its level, and restoring null makes it inherit
     * again.
     */
    private val logLevelsBeforeTest = hashMapOf<Logger, Level>()
    private var traceScenarioLogLifetimes = SequentialLifetimes(Lifetime.Eternal)

    override fun setupPerTestLogging(logDirectory: File) {
        super.setupPerTestLogging(logDirectory)

        frameworkLogger.info("<" + this::class.java.simpleName + "." + object {}.javaClass.enclosingMethod.name + "> " +
                "Set trace logs for:\n ${traceSettings.allTraceCategoriesMerged}")
        LogTraceScenariosRegistry.loadTraceScenarioHolders()

        traceSettings.allTraceCategoriesMerged.forEach { category ->
            Logger.getLogger(category).apply {
                logLevelsBeforeTest[this] = this.level
                this.level = Level.FINER
            }
        }

        // Example: a directory Foo/bar under the log root becomes Foo_bar; one leading ".._" is
        // stripped for paths outside the root.
        val testScenarioName = logDirectory.relativeTo(TestDirectories.logDirectory).path
                .replace(File.separator, "_")
                .removePrefix(".._")
        val testScenario = object: LogTraceScenarioBase(*traceSettings.allTraceCategoriesMerged.toTypedArray()) {
            override val name = testScenarioName + "_TraceScenario"
        }
        LogTraceScenariosRegistry.getInstance().registerAndSaveScenario(traceScenarioLogLifetimes.next().lifetime, testScenario)
    }

    override fun revertPerTestLogSettings() {
        super.revertPerTestLogSettings()
        traceScenarioLogLifetimes.terminateCurrent()

        logLevelsBeforeTest.forEach{ (logger, level) -> logger.level = level}
        logLevelsBeforeTest.clear()
    }
}
