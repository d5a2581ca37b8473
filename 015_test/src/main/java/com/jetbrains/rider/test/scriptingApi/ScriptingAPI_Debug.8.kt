package com.jetbrains.rider.test.scriptingApi

import com.intellij.execution.RunConfigurationConfigurableAdapter
import com.intellij.execution.RunManagerEx
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.process.ProcessOutputTypes
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.options.SettingsEditorGroup
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.Key
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.impl.actions.AttachToProcessActionBase.AttachToProcessItem
import com.jetbrains.rd.platform.util.TimeoutTracker
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.hasValue
import com.jetbrains.rider.clrmd.CollectThreadDumpRequest
import com.jetbrains.rider.clrmd.requestThreadDumpForClrProcessesBlocking
import com.jetbrains.rider.debugger.dotnetDebugProcess
import com.jetbrains.rider.debugger.settings.DotNetDebuggerSettings
import com.jetbrains.rider.model.runnableProjectsModel
import com.jetbrains.rider.projectView.solution
import com.jetbrains.rider.run.configurations.RiderRunConfigurationBase
import com.jetbrains.rider.test.facades.solution.SolutionApiFacade
import com.jetbrains.rider.test.framework.TestsFailedException
import com.jetbrains.rider.test.framework.executeWithGold
import com.jetbrains.rider.test.framework.flushQueues
import com.jetbrains.rider.test.framework.frameworkLogger
import com.jetbrains.rider.test.framework.logAndThrow
import java.io.File
import java.io.OutputStream
import java.io.PrintStream
import java.time.Duration
import kotlin.reflect.KMutableProperty1
import kotlin.reflect.KVisibility
import kotlin.reflect.full.declaredMemberProperties
import kotlin.test.fail

/**
 * STDERR and other output types are dropped unless the caller passes its own filter.
 */
private fun debugProgramDefaultFilter(key: Key<*>): Boolean = key == ProcessOutputTypes.SYSTEM || key == ProcessOutputTypes.STDOUT

internal fun dumpThreads(pids: Array<Long>) {
    try {
        frameworkLogger.info("requestThreadDumpForRunningReSharperHosts for processes: ${pids.joinToString()}")
        requestThreadDumpForClrProcessesBlocking(CollectThreadDumpRequest.inTest(), pids)
    } catch (e: Exception) {
        // A failed dump is only logged, so collecting diagnostics never throws out of this
        // function.
        frameworkLogger.error("Failed to get thread dumps for processes: ${pids.joinToString()}", e)
    }
}

/**
 * See also: [SolutionApiFacade.debugProgram]
 */
fun testDebugProgram(
    project: Project,
    testFile: File,
    beforeRun: (ExecutionEnvironment) -> Unit,
    test: (DebugTestExecutionContext) -> Unit,
    outputConsumer: ((String) -> Unit)? = null,
    exitProcessAfterTest: Boolean = true
) {
    executeWithGold(testFile) { debugProgram(project, it, beforeRun, test, outputConsumer, exitProcessAfterTest) }
}

/**
 * See also: [SolutionApiFacade.debugProgram]
 */
fun SolutionApiFacade.testDebugProgram(
    testFile: File,
    beforeRun: (ExecutionEnvironment) -> Unit,
    test: (DebugTestExecutionContext) -> Unit,
    outputConsumer: ((String) -> Unit)? = null,
    exitProcessAfterTest: Boolean = true
) {
    testDebugProgram(project, testFile, beforeRun, test, outputConsumer, exitProcessAfterTest)
}

/**
 * See also: [SolutionApiFacade.debugProgram]
 * See also [SolutionApiFacade.testDebugProgram]
 */
fun SolutionApiFacade.testDebugProgramWithoutGold(
    beforeRun: (ExecutionEnvironment) -> Unit,
    test: (DebugTestExecutionContext) -> Unit,
    exitProcessAfterTest: Boolean = false
) {
    val allProjects = RunManagerEx.getInstanceEx(project).allSettings
    // first() throws when the project has no run configurations, and the cast fails for
    // configurations that are not RiderRunConfigurationBase.
    val configuration = allProjects.first().configuration as RiderRunConfigurationBase
    val settingsEditor = configuration.configurationEditor
    try {
        // Takes the first editor of a settings group, or the editor itself when it is not a group
        val cfgEditorWithType = (settingsEditor as? SettingsEditorGroup<*>)?.editors?.get(0)?.second
            ?: settingsEditor as? SettingsEditor<*>
            ?: fail("SettingsGroup should not be null")

        // The generic argument is erased, so this cast only checks that the editor is a
        // SettingsEditor.
        @Suppress("UNCHECKED_CAST")
        val projectCfgEditor = cfgEditorWithType as? SettingsEditor<RunConfiguration>
            ?: fail("Project configuration editor should not be null")

        // Polls up to 20 seconds for the runnable projects model to get a value, flushing queues
        // on each pass; a TestsFailedException is thrown once the time is spent.
        project.solution.runnableProjectsModel.projects.run {
            val timeout = Duration.ofSeconds(20)
            val timeSpent = TimeoutTracker(timeout)
            while (!hasValue) {
                if (timeSpent.isExpired) throw TestsFailedException("Can't runnable projects", timeSpent)
                flushQueues()
            }
        }

        // reset() loads the configuration into the editor and apply() writes the editor state back
        // into the configuration.
        RunConfigurationConfigurableAdapter(projectCfgEditor, configuration).apply {
            reset()
            apply()
        }
    } finally {
        // The editor is disposed even when the wait or the apply step fails, and before the debug
        // session starts.
        Disposer.dispose(settingsEditor)
    }

    // No gold file is used here: gold output goes to a null stream and process output is only
    // logged.
    debugProgram(
        project,
        PrintStream(OutputStream.nullOutputStream()),
        beforeRun,
        test,
        outputConsumer = { frameworkLogger.info(it) },
        exitProcessAfterTest
    )
}

/**
 * Convenience debugger settings API for DSL
 */
fun withOverridingDebugSettings(overrideSettings: DotNetDebuggerSettings.() -> Unit, action: () -> Unit) {
    try {
        overrideSettings(DotNetDebuggerSettings.getInstance())
        action()
    } finally {
        // Runs even when the override or the action throws. Settings return to defaults, not to
        // the values held before the override.
        restoreAllDebuggerSettings()
    }
}

/**
 * Convenience debugger settings API for DSL
 */
@Suppress("UNCHECKED_CAST")
fun restoreAllDebuggerSettings() {
    fun <T, R> KMutableProperty1<T, R>.copy(source: T, destination: T) = set(destination, get(source))

    // A freshly constructed instance supplies the default values.
    val settingsTemplate = DotNetDebuggerSettings()
    val instance = DotNetDebuggerSettings.getInstance()

    // Only properties declared on DotNetDebuggerSettings itself are reset; inherited ones are left
    // as they are.
    val smartStepSettings = DotNetDebuggerSettings::class.declaredMemberProperties
    smartStepSettings.forEach { member ->
        if (member is KMutableProperty1<*, *>) {
            val visibility = member.visibility
            // Only non-private mutable properties are copied.
            if (visibility != KVisibility.PRIVATE)
                (member as KMutableProperty1<DotNetDebuggerSettings, Any?>).copy(settingsTemplate, instance)
        }
    }
}

/**
 * @param outputTypeFilter Use this parameter to filter process output.
 *                         By default only SYSTEM and STDOUT output is tracked, see [debugProgramDefaultFilter].
 */
fun SolutionApiFacade.debugProgram(
    goldStream: PrintStream,
    beforeRun: (ExecutionEnvironment) -> Unit,
    test: (DebugTestExecutionContext) -> Unit,
    outputConsumer: ((String) -> Unit)? = null,
    killProcessAfterTest: Boolean,
    outputTypeFilter: (Key<*>) -> Boolean = ::debugProgramDefaultFilter
) {
    debugProgram(
        project,
        goldStream,
        beforeRun,
        test,
        outputConsumer,
        killProcessAfterTest,
        outputTypeFilter = outputTypeFilter
    )
}

/**
 * @param outputTypeFilter Use this parameter to filter process output.
 *                         By default only SYSTEM and STDOUT output is tracked, see [debugProgramDefaultFilter].
 */
fun debugProgram(
    project: Project,
    goldStream: PrintStream,
    beforeRun: (ExecutionEnvironment) -> Unit,
    test: (DebugTestExecutionContext) -> Unit,
    outputConsumer: ((String) -> Unit)? = null,
    exitProcessAfterTest: Boolean = true,
    timeout: Duration = Duration.ofSeconds(20),
    outputConsumerSource: OutputConsumerSource = OutputConsumerSource.PROCESS_OUTPUT,
    outputTypeFilter: (Key<*>) -> Boolean = ::debugProgramDefaultFilter
) {
    // Everything bound to lt is terminated when this block exits, including on failure.
    Lifetime.using { lt ->
        val manager = RunManagerEx.getInstanceEx(project)
        val settings = manager.selectedConfiguration ?: throw AssertionError("No configuration selected")

        val (session, _) = startDebugSession(
            lt,
            project,
            settings,
            beforeRun,
            outputConsumer ?: {},
            timeout,
            outputConsumerSource,
            outputTypeFilter
        )
        try {
            val context = DebugTestExecutionContext(goldStream, session)
            // The safe call skips initialization when the session has no .NET debug process.
            session.dotnetDebugProcess?.fireInitialized()
            test(context)
            // Pending events are processed before the session is shut down.
            flushQueues()
        } catch (t: Throwable) {
            // Any failure in the test body is logged and rethrown, and the finally block still
            // shuts the session down.
            frameworkLogger.logAndThrow("Error occurred in test body", t)
        } finally {
            shutdownDebuggerSession(session, exitProcessAfterTest)
        }
    }
}

/**
 * This method is useful for testing debugging of external processes. Attach them with [SolutionApiFacade.attachDebuggerToProcess]
 * and use JetBrains Rider GUI or Protocol to execute debugger actions in tests.
 */
fun debugProgramAfterAttach(
    session: XDebugSession,
    testFile: File,
    test: (DebugTestExecutionContext) -> Unit,
    killProcessAfterTest: Boolean
) {
    try {
        executeWithGold(testFile) { stream -> debugProgramAfterAttach(session, stream, test) }
    } finally {
        // The session is shut down even when the gold comparison fails.
        shutdownDebuggerSession(session, killProcessAfterTest)
    }
}

/**
 * @param processFilter filter applied to all processes on machine to find the one desired.
 */
@Suppress("MemberVisibilityCanBePrivate")
fun attachDebuggerToProcess(
    project: Project,
    processFilter: (AttachToProcessItem) -> Boolean,
    testFile: File,
    timeout: Duration = Duration.ofSeconds(60),
    expectedDebuggerClass: Class<*>,
    action: (DebugTestExecutionContext) -> Unit
) {
    val session = attachToLocalProcess(project, processFilter, timeout, expectedDebuggerClass)

    try {
        executeWithGold(testFile) { stream -> attachDebuggerToProcess(session, stream, action) }
    } finally {
        // Each cleanup step has its own try, so a failed detach still lets the session shut down.
        // A cleanup error is logged and does not replace an exception from the test.
        try {
            frameworkLogger.info("Detaching session...")
            // Waits at most 5 seconds for the detach.
            detachAndWait(session, Duration.ofSeconds(5))
            frameworkLogger.info("Session detached")
        } catch (ex: Exception) {
            frameworkLogger.warn("Detach failed", ex)
        }
        try {
            shutdownDebuggerSession(session, false)
        } catch (ex: Exception) {
            frameworkLogger.warn("Disposing debugger session failed", ex)
        }
    }
}

private fun debugProgramAfterAttach(
    session: XDebugSession,
    stream: PrintStream,
    test: (DebugTestExecutionContext) -> Unit
) {
    // The handler is registered before fireInitialized so the connection callback is already in
    // place. It is silently skipped for a non-.NET session, which the check below then rejects.
    session.dotnetDebugProcess?.run {
        handleDebuggerConnected { dotnetSession -> test(DebugTestExecutionContext(stream, dotnetSession)) }
    }

    val debugProcess = session.dotnetDebugProcess
    check(debugProcess != null) { "debugProcess is not DotNetDebugProcess" }
    debugProcess.fireInitialized()
}

private fun attachDebuggerToProcess(
    session: XDebugSession,
    stream: PrintStream,
    action: (DebugTestExecutionContext) -> Unit
) {
    session.dotnetDebugProcess?.run {
        // The handler is registered before session.run() so the connection event is not missed.
        handleDebuggerConnected { dotnetSession -> action(DebugTestExecutionContext(stream, dotnetSession)) }
    }
    session.run()
}
