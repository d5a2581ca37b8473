/*
 * Provides a base for tests that start a console process and attach the debugger to it. Before
 * each test method the solution is built unless a subclass turns that off.
 * attachToConsoleApplication launches the command, logs its output to a timestamped file, can wait
 * for output, then passes the live process to attachDebuggerToProcess. withMultipleProcesses
 * starts several copies of a command around a block and destroys them afterwards.
 */
package com.jetbrains.rider.test.base

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.OSProcessHandler
import com.jetbrains.rider.test.OpenSolutionParams
import com.jetbrains.rider.test.annotations.Solution
import com.jetbrains.rider.test.scriptingApi.DebugTestExecutionContext
import com.jetbrains.rider.test.scriptingApi.attachDebuggerToProcess
import com.jetbrains.rider.test.scriptingApi.buildSolutionWithReSharperBuild
import com.jetbrains.rider.test.scriptingApi.destroyProcess
import com.jetbrains.rider.test.scriptingApi.redirectOutputTo
import com.jetbrains.rider.test.scriptingApi.waitForOutput
import org.testng.annotations.BeforeMethod
import java.io.File
import java.io.PrintStream
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date

@Solution("InfiniteConsole")
abstract class AttachTestBase : PerTestSolutionTestBase() {

    companion object {
        /**
         * Bounds both the wait for first output and each process teardown.
         */
        private val processStartTimeout = Duration.ofSeconds(15)
        private val collectTimeout = Duration.ofSeconds(60)
    }

    /**
     * Subclasses override this with false to skip the build in setUpTestCaseAttach.
     */
    open val buildProjectBeforeRun: Boolean get() = true

    @BeforeMethod
    fun setUpTestCaseAttach() {
        if(buildProjectBeforeRun) {
            buildSolutionWithReSharperBuild()
        }
    }

    /**
     * Keeps the inherited open parameters and adds NuGet restore and a wait for caches.
     */
    override fun modifyOpenSolutionParams(params: OpenSolutionParams) {
        super.modifyOpenSolutionParams(params)
        params.restoreNuGetPackages = true
        params.waitForCaches = true
    }

    fun attachToConsoleApplication(runProcessCmd: GeneralCommandLine, expectedDebuggerClass: Class<*>, shutdownTargetProcess: Boolean = false, printStream: PrintStream?, useMixedModeAttach: Boolean = false, waitForOutput: Boolean = true, waitForStringInOutput: String? = null, test: (DebugTestExecutionContext.() -> Unit)) {
        // startNotify runs before output is redirected; a run at 14:05:09 logs to
        // TargetOutput_14_05_09.out in the test method's log directory.
        val processHandler = OSProcessHandler(runProcessCmd)
            .apply { startNotify() }
            .redirectOutputTo(testMethod.logDirectory.resolve("TargetOutput_"+SimpleDateFormat("HH_mm_ss").format(Date())+".out"))

        if(waitForOutput) {
            // Waits up to 15 seconds, passing waitForStringInOutput through even when it is null.
            processHandler.waitForOutput(processStartTimeout, waitForStringInOutput)
        }

        // With no stream, the session gets a File named after the test method plus _debug in the
        // gold directory; otherwise the caller's stream.
        if(printStream == null) {
            attachDebuggerToProcess(
                project,
                processHandler.process,
                File(testCaseGoldDirectory, testMethod.name + "_debug"),
                collectTimeout,
                expectedDebuggerClass,
                shutdownTargetProcess,
                useMixedModeAttach,
                test
            )
        } else {
            attachDebuggerToProcess(
                project,
                processHandler.process,
                printStream,
                collectTimeout,
                expectedDebuggerClass,
                shutdownTargetProcess,
                useMixedModeAttach,
                test
            )
        }
    }

    fun <T> withMultipleProcesses(cmd: GeneralCommandLine, count: Int, block: () -> T): T {
        val handlers = mutableListOf<OSProcessHandler>()
        try {
            // A count of zero or less starts nothing, and the block still runs.
            for (i in 0 until count) {
                val processHandler: OSProcessHandler = OSProcessHandler(cmd)
                processHandler.startNotify()
                handlers.add(processHandler)
            }

            return block()
        }
        finally {
            // The finally block runs whether block returns or throws, and also when a start fails
            // partway, so only processes already added are destroyed.
            handlers.forEach {
                if (!it.process.destroyProcess(processStartTimeout)) {
                    logger.warn("Failed to destroy target process within $processStartTimeout ms: $it")
                }
            }
        }
    }
}
