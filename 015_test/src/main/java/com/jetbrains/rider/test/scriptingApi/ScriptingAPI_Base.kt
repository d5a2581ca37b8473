/*
 * Test helpers for running and waiting on work in Rider tests. They run suspend actions under a
 * hard timeout next to a watchdog job, take frontend and backend thread and coroutine dumps, and
 * block the EDT or a protocol thread while pumping events until a coroutine finishes. They also
 * wait, by polling or by suspending, for reactive properties to reach a value, and run dotnet
 * commands. The timeout overloads all end in one logging wrapper around a scoped race between the
 * action and the watchdog. The deprecated flushing overloads all end in the id/tracker variant,
 * which must be called on the EDT in unit-test or playback mode.
 */
package com.jetbrains.rider.test.scriptingApi

import com.intellij.concurrency.ThreadContext
import com.intellij.diagnostic.ThreadDumper
import com.intellij.diagnostic.dumpCoroutines
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.ide.DataManager
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.impl.TestOnlyThreading
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.io.FileUtil
import com.intellij.platform.util.coroutines.childScope
import com.intellij.util.application
import com.intellij.util.concurrency.ThreadingAssertions
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.platform.protocol.IRdDispatcher
import com.jetbrains.rd.platform.protocol.asRdDispatcher
import com.jetbrains.rd.platform.util.TimeoutTracker
import com.jetbrains.rd.util.reactive.IOptPropertyView
import com.jetbrains.rd.util.reactive.IPropertyBase
import com.jetbrains.rd.util.reactive.IPropertyView
import com.jetbrains.rd.util.reactive.hasValue
import com.jetbrains.rd.util.threading.coroutines.nextValue
import com.jetbrains.rdclient.util.idea.pumpMessages
import com.jetbrains.rider.RiderEnvironment
import com.jetbrains.rider.clrmd.CollectThreadDumpRequest
import com.jetbrains.rider.inTests.applicationIsSimplePlayBackTestMode
import com.jetbrains.rider.protocol.IProtocolHost
import com.jetbrains.rider.protocol.getProtocolHost
import com.jetbrains.rider.protocol.getProtocolManager
import com.jetbrains.rider.test.TestDirectoriesEx
import com.jetbrains.rider.test.framework.frameworkLogger
import jetbrains.buildServer.messages.serviceMessages.ServiceMessage
import java.io.File
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import kotlin.time.Duration
import kotlin.time.Duration.Companion.minutes
import kotlin.time.toKotlinDuration
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull

// helper functions so you can use slash to create files:
// File("C:/fruits") / "apple"
operator fun File.div(other: String): File = File(this, other)

/**
 * True when the protocol manager holds at least one protocol host, in any state.
 */
fun hasActiveBackend() = application.getProtocolManager().protocolHosts.any()

/**
 * Subtracts the tracker's delta from its timeout, e.g. timeout 10 s and delta 4 s give 6 s, while
 * delta 10 s or more throws.
 */
fun TimeoutTracker.toRemainingTimeoutOrThrowIfExpired(): Duration {
    val initialTimeout = timeout
    val amount = delta
    // Equality also throws, so a zero remaining duration is never returned.
    if (initialTimeout <= amount) {
        throw TimeoutException("Timeout tracker is expired")
    }

    val remaining = initialTimeout - amount
    return remaining.toKotlinDuration()
}

/**
 * An expired tracker throws TimeoutException here, before the "started" log line is written.
 */
suspend fun <T> withTimeoutAndDump(
    name: String,
    timeoutTracker: TimeoutTracker,
    action: suspend CoroutineScope.() -> T
): T {
    val timeout = timeoutTracker.toRemainingTimeoutOrThrowIfExpired()

    return withTimeoutAndDump(name, timeout, action)
}

/**
 * The dump deadline equals the hard deadline, so dumps and failure share one moment.
 */
suspend fun <T> withTimeoutAndDump(
    name: String,
    timeout: Duration,
    action: suspend CoroutineScope.() -> T
): T = withTimeoutAndDump(name, timeout, timeout, action)

/**
 * @param timeout hard timeout for action execution
 * @param dumpTimeout timeout after which dumps are taken
 * @param action the action itself
 */
suspend fun <T> withTimeoutAndDump(
    name: String,
    timeout: Duration,
    dumpTimeout: Duration,
    action: suspend CoroutineScope.() -> T
): T {
    frameworkLogger.info("$name started")

    // Elapsed time is measured even when the action throws, because the log line is built in
    // finally.
    val beforeTime = System.nanoTime()
    var exception: Throwable? = null

    // The exception is only recorded so finally can choose between warn and info. It is rethrown
    // unchanged.
    return try {
        withTimeoutAndDumpInternal(name, timeout, dumpTimeout, action)
    } catch (e: Throwable) {
        exception = e
        throw e
    } finally {
        val afterTime = System.nanoTime()
        // Nanoseconds divided by 1e6 give fractional milliseconds as a Double, e.g. 2,500,000 ns
        // becomes 2.5.
        val duration = (afterTime - beforeTime) / 1e6

        val message = "$name finished in $duration ms"
        if (exception != null) {
            frameworkLogger.warn("$message with exception", exception)
        } else {
            frameworkLogger.info(message)
        }
    }
}

@OptIn(ExperimentalCoroutinesApi::class)
private suspend fun <T> withTimeoutAndDumpInternal(
    name: String,
    timeout: Duration,
    dumpTimeout: Duration,
    action: suspend CoroutineScope.() -> T
): T = coroutineScope {
    // The action runs in this child scope, and the same scope is handed to the watchdog so it can
    // act on the action's coroutines.
    val timeoutScope = childScope(name)
    // The caller's dispatcher, possibly null, is read before anything switches threads and is
    // passed to the watchdog.
    val dispatcher = this.coroutineContext[CoroutineDispatcher]

    // The watchdog runs on a single-thread IO slice, so it keeps running even if the caller's
    // thread is blocked. UNDISPATCHED starts it at once, up to its first suspension.
    val timeoutJob = launch(Dispatchers.IO.limitedParallelism(1), CoroutineStart.UNDISPATCHED) {
        timeoutJob(warnTimeout = dumpTimeout, exceptionTimeout = timeout, scope = timeoutScope, name = name, dispatcherForReportAboutBlockingVar = dispatcher)
    }

    // UNDISPATCHED makes the action begin immediately on the caller's thread instead of waiting
    // for a dispatch.
    val job = timeoutScope.async(start = CoroutineStart.UNDISPATCHED) {
        action()
    }

    // await rethrows the action's failure, in which case the two cancels below are skipped.
    val result = job.await()

    // coroutineScope returns only after all its children end, so without cancelling the watchdog
    // and the child scope this call would wait until the watchdog's own deadline.
    timeoutJob.cancel()
    timeoutScope.cancel()

    result
}

/**
 * Dumps frontend threads and coroutines and backend threads to a ThreadAndCoroutineDumps_* folder
 * in the current log directory and publishes the files as artifacts
 */
fun dumpFrontAndBackBlocking(scope: CoroutineScope?): DumpInfo =
    runBlockingWithFlushing("dumpFrontAndBackBlocking", 1.minutes) {
        // Runs through runBlockingWithFlushing, so the caller must be on the EDT in a test mode,
        // and the whole dump is limited to one minute.
        dumpFrontAndBack(scope)
    }

/**
 * Dumps frontend threads and coroutines and backend threads to a ThreadAndCoroutineDumps_* folder
 * in the current log directory and publishes the files as artifacts
 */
@Suppress("IncorrectParentDisposable")
suspend fun dumpFrontAndBack(scope: CoroutineScope?): DumpInfo {
    // The timestamp has one-second precision and hyphens in place of colons, so it is valid in a
    // folder name.
    val time = OffsetDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH-mm-ss"))
    val dumpPath = TestDirectoriesEx.currentLogDirectory / "ThreadAndCoroutineDumps_$time"

    val dumpFiles = mutableListOf<File>()

    // createTempFile adds a unique part to each name inside dumpPath, so repeated names never
    // overwrite each other. The files are created now and are not deleted on exit.
    fun createFile(name: String): File = FileUtil.createTempFile(dumpPath, name, ".txt", true, false)

    val ideThreadDumpFile = createFile("FrontendThreadDumps")
    ideThreadDumpFile.writeText(ThreadDumper.dumpThreadsToString())
    dumpFiles.add(ideThreadDumpFile)

    // A null coroutine dump simply produces no coroutine file.
    val ideCoroutineDump = dumpCoroutines()

    if (ideCoroutineDump != null) {
        val coroutineDumpFile = createFile("FrontendCoroutineDumpFile")
        coroutineDumpFile.writeText(ideCoroutineDump)
        dumpFiles.add(coroutineDumpFile)
    }

    // Backend dumps are requested three times, so each running backend pid can contribute up to
    // three files.
    for (i in 0 until 3) {
        val dumps = RiderEnvironment.requestThreadDumpForRunningRiderBackends(
            CollectThreadDumpRequest.inTest(),
            dumpPath
        )
        // Backends whose dump is null are skipped. For the others, the text of the returned file
        // is copied into a new file in this folder.
        dumps.forEach { (pid, dump) ->
            dump?.let {
                val backendDumpFile = createFile("BackendThreadDumps_.backendThreadDumpsSuffix$pid")
                backendDumpFile.writeText(it.file.readText())
                dumpFiles.add(backendDumpFile)
            }
        }
    }

    dumpFiles.forEach {
        // Writes a build-server service message to stdout so each file is published as an
        // artifact.
        println(ServiceMessage.asString("publishArtifacts", it.toString()))
    }

    // The dump of the given scope is only returned in DumpInfo, not written to a file, and it is
    // null when scope is null.
    val coroutineDump = scope?.let {
        dumpCoroutines(scope)
    }

    return DumpInfo(dumpFiles, coroutineDump)
}

/**
 * Same as the overload with a timeout, using the remaining time of [tracker].
 */
@OptIn(ExperimentalCoroutinesApi::class)
fun <T> runBlockingWithFlushing(id: String, tracker: TimeoutTracker, action: suspend CoroutineScope.() -> T): T =
    runBlockingWithFlushing(id, tracker.toRemainingTimeoutOrThrowIfExpired(), action)

/**
 * Starts [action] on EDT and pumps pending events until it is completed.
 * Must be called on EDT in unit test or playback test mode.
 */
fun <T> runBlockingWithFlushing(id: String, timeout: Duration, action: suspend CoroutineScope.() -> T): T {
    // require throws IllegalArgumentException outside unit-test or playback mode.
    require(application.isUnitTestMode || applicationIsSimplePlayBackTestMode)
    ThreadingAssertions.assertEventDispatchThread()

    // The caller's thread context is passed to runBlocking so the coroutines started below inherit
    // it.
    val threadContext = ThreadContext.currentThreadContext()

    return runBlocking(threadContext) {
        // start the task on EDT
        val job = async(Dispatchers.EDT, CoroutineStart.UNDISPATCHED) {
            runBlockingWithFlushingTask(id, timeout, action)
        }

        // The thread context is reset for the pumping loop only, while the task keeps the context
        // it captured.
        ThreadContext.resetThreadContext {
            // pump messages until the task is completed
            TestOnlyThreading.releaseTheAcquiredWriteIntentLockThenExecuteActionAndTakeWriteIntentLockBack {
                // The pumping loop runs queued events, including the task's EDT continuations, and
                // returns as soon as the job is completed. After that, await yields the result or
                // rethrows the failure.
                pumpMessages {
                    job.isCompleted
                }
            }
        }

        // process results
        job.await()
    }
}

/**
 * Uses the protocol's scheduler as the dispatcher whose thread must be the current one.
 */
fun <T> runBlockingWithProtocolPumping(protocol: IProtocol, id: String, action: suspend CoroutineScope.() -> T) =
    runBlockingWithProtocolPumping(protocol.scheduler.asRdDispatcher, id, action)

fun <T> runBlockingWithProtocolPumping(dispatcher: IRdDispatcher, id: String, action: suspend CoroutineScope.() -> T): T {
    // The caller has to be on the dispatcher's thread, and this assertion enforces it before
    // anything blocks.
    dispatcher.assertThread()

    return ThreadContext.resetThreadContext {
        runBlocking {
            protocolPumpingBody(dispatcher, id, action)
        }
    }
}

/**
 * Every deprecated overload converts its arguments step by step and ends in
 * runBlockingWithFlushing(id, tracker).
 */
@Deprecated(message = "Use an overload without project")
fun <T> runBlockingWithFlushing(
    project: Project,
    timeout: java.time.Duration,
    id: String,
    action: suspend () -> T
) = runBlockingWithFlushing(project, timeout.toKotlinDuration(), id, action)

@Deprecated(message = "Use an overload without project")
fun <T> runBlockingWithFlushing(project: Project, timeout: Duration, id: String, action: suspend () -> T) =
    runBlockingWithFlushing(project, TimeoutTracker(timeout), id, action)

@Deprecated(message = "Use an overload without project")
fun <T> runBlockingWithFlushing(project: Project, tracker: TimeoutTracker, id: String, action: suspend () -> T) =
    runBlockingWithFlushing(project.getProtocolHost(), tracker, id, action)

@Deprecated(message = "Use an overload without protocolHost")
fun <T> runBlockingWithFlushing(
    protocolHost: IProtocolHost,
    timeout: java.time.Duration,
    id: String,
    action: suspend () -> T
) = runBlockingWithFlushing(protocolHost, timeout.toKotlinDuration(), id, action)

@Deprecated(message = "Use an overload without protocolHost")
fun <T> runBlockingWithFlushing(protocolHost: IProtocolHost, timeout: Duration, id: String, action: suspend () -> T) =
    runBlockingWithFlushing(protocolHost, TimeoutTracker(timeout), id, action)

/**
 * Wraps the receiverless action to fit the CoroutineScope-receiver signature of the id/tracker
 * overload.
 */
@Deprecated(message = "Use an overload without protocolHost")
fun <T> runBlockingWithFlushing(protocolHost: IProtocolHost, tracker: TimeoutTracker, id: String, action: suspend () -> T) =
    runBlockingWithFlushing(id, tracker) {
        action()
    }

/**
 * Reads valueOrNull, so an unset property reads as null and matches only if values contains null.
 */
fun <T> IOptPropertyView<out T>.syncWaitUntilAnyOf(
    values: Set<T>,
    timeout: java.time.Duration,
    assertTiming: Boolean = true,
    recordActivityLimit: Int = 0
): Boolean = syncWaitUntilAnyOf({ valueOrNull }, values, timeout, assertTiming, recordActivityLimit)

fun <T : Any> IOptPropertyView<out T>.syncWaitUntil(
    value: T,
    timeout: java.time.Duration,
    assertTiming: Boolean = true,
    recordActivityLimit: Int = 0
): Boolean = syncWaitUntilAnyOf(setOf(value), timeout, assertTiming, recordActivityLimit)

/**
 * Completes on any value different from the one read at the start, including a change from unset
 * to set.
 */
fun <T> IOptPropertyView<out T>.syncWaitUntilChanged(timeout: java.time.Duration, assertTiming: Boolean = true) =
    syncWaitUntilChanged({ valueOrNull }, timeout, assertTiming)

/**
 * Returns true at once if the property already has a value. Otherwise it waits until valueOrNull
 * differs from its current null.
 */
fun <T> IOptPropertyView<out T>.syncWaitUntilInitialized(timeout: java.time.Duration, assertTiming: Boolean = true) =
    if (hasValue) true
    else syncWaitUntilChanged({ valueOrNull }, timeout, assertTiming)

fun <T> IPropertyView<out T>.syncWaitUntil(
    value: T,
    timeout: java.time.Duration,
    assertTiming: Boolean = true,
    recordActivityLimit: Int = 0
): Boolean = syncWaitUntilAnyOf({ this.value }, setOf(value), timeout, assertTiming, recordActivityLimit)

/**
 * Polls getter while pumping messages until it returns one of possibleValues or the timeout
 * passes. It optionally records the distinct values seen along the way.
 */
private fun <T> syncWaitUntilAnyOf(
    getter: () -> T?,
    possibleValues: Set<T>,
    timeout: java.time.Duration,
    assertTiming: Boolean = true,
    recordActivityLimit: Int = 0
): Boolean {
    val lastValues = mutableListOf(getter())
    // The initial value is already recorded, so the limit is reduced by one, e.g.
    // recordActivityLimit 3 gives 2, and the list holds at most three values. A limit of 0 or 1
    // records nothing extra.
    var limit = recordActivityLimit - 1

    val completed = pumpMessages(timeout) {
        val lastValue = getter()

        // Only values that differ from the last recorded one are added, and only those seen at
        // poll points, so repeats and changes between two polls are not recorded.
        if (limit > 0 && lastValues.last() != lastValue) {
            limit--
            lastValues.add(lastValue)
        }

        lastValue in possibleValues
    }

    // On success, or when timing isn't asserted, the result is returned without dumps or logging.
    if (completed || !assertTiming) {
        return completed
    }

    // formatting assertion error message
    val errorMsg = "Property hasn't been changed to synchronously awaited value: " +
            possibleValues.joinToString(" or ") { "'$it'" } +
            " in ${timeout.toMillis()} ms. "


    // dump threads and coroutines for the case
    val dumpInfo = dumpFrontAndBackBlocking(null)

    // check for the value one more time
    if (getter() in possibleValues) {
        // The dump takes time, so the value is checked again, and a late arrival counts as success
        // without an error log.
        return true
    }

    // Intermediate values appear in the message only when recording was requested (limit above 1).
    // Otherwise the current value is read again and logged.
    frameworkLogger.error(
        errorMsg +
                (if (recordActivityLimit > 1) {
                    "Intermediate values: " + lastValues.joinToString(";")
                } else {
                    "Current value: '${getter()}'"
                }) +
                " Dumps: $dumpInfo"
    )

    return false
}

/**
 * Compares with the value read at the start, so a value that changes and then reverts between two
 * polls goes unnoticed.
 */
private fun <T> syncWaitUntilChanged(
    getter: () -> T?,
    timeout: java.time.Duration,
    assertTiming: Boolean = true
): Boolean {
    val initialValue = getter()

    val completed = pumpMessages(timeout) {
        getter() != initialValue
    }

    if (completed || !assertTiming) {
        return completed
    }
    // error throws IllegalStateException. Unlike syncWaitUntilAnyOf, no dumps are taken here.
    error("Property hasn't been changed from value: '$initialValue' in ${timeout.toMillis()} ms")
}

suspend fun <T> IPropertyView<out T>.suspendingWaitUntil(
    value: T,
    timeout: java.time.Duration,
    assertTiming: Boolean = true,
    recordActivityLimit: Int = 0
): Boolean = suspendingWaitUntilAnyOf(this, { this.value }, setOf(value), timeout, assertTiming, recordActivityLimit)

/**
 * Takes a set of acceptable values despite the singular parameter name, and reads valueOrNull for
 * the check.
 */
suspend fun <T> IOptPropertyView<out T>.suspendingWaitUntil(
    value: Set<T>,
    timeout: java.time.Duration,
    assertTiming: Boolean = true,
    recordActivityLimit: Int = 0
): Boolean = suspendingWaitUntilAnyOf(this, { valueOrNull }, value, timeout, assertTiming, recordActivityLimit)

suspend fun <T> IPropertyView<out T>.suspendingWaitUntilChanged(timeout: java.time.Duration, assertTiming: Boolean = true): Boolean {
    val initialValue = value

    // withTimeoutOrNull yields null on timeout, so completion is taken from the non-null result.
    val completed = withTimeoutOrNull(timeout.toKotlinDuration()) {
        nextValue { it != initialValue }
    } != null

    if (completed) {
        return true
    }
    // Throws IllegalStateException only when timing is asserted. Otherwise a timeout returns
    // false.
    if (assertTiming) {
        error("Property hasn't been changed from value: '$initialValue' in ${timeout.toMillis()} ms")
    }
    return false
}

private suspend fun <T> suspendingWaitUntilAnyOf(
    property: IPropertyBase<out T>,
    getter: () -> T?,
    possibleValues: Set<T>,
    timeout: java.time.Duration,
    assertTiming: Boolean = true,
    recordActivityLimit: Int = 0
): Boolean {
    val firstValue = getter()
    // Returns at once if the current value already matches, without suspending or starting the
    // timeout.
    if (firstValue in possibleValues) return true
    val lastValues = mutableListOf(firstValue)

    // Same counting as the blocking variant: recordActivityLimit 3 records the first value plus up
    // to two changes.
    var limit = recordActivityLimit - 1

    val completed = withTimeoutOrNull(timeout.toKotlinDuration()) {
        while (true) {
            // Suspends until the property yields a value different from the last recorded one.
            // Once recording stops, that reference value stays fixed.
            val nextValue = property.nextValue { it != lastValues.last() }
            if (limit > 0) {
                limit--
                lastValues.add(nextValue)
            }
            if (nextValue in possibleValues) break
        }
    } != null
    if (completed) {
        return true
    }
    // Unlike the blocking variant, a timeout here takes no dumps before throwing.
    if (assertTiming) {
        // formatting assertion error message
        val errorMsg = "Property hasn't been changed to awaited value: " +
                possibleValues.joinToString(" or ") { "'$it'" } +
                " in ${timeout.toMillis()} ms. "
        error(
            errorMsg +
                    (if (recordActivityLimit > 1) {
                        "Intermediate values: " + lastValues.joinToString(";")
                    } else {
                        "Current value: '${getter()}'"
                    })
        )
    }
    return false
}

/**
 * We run some command line utility that just executes some code and finishes right after this
 */
fun runDotNetCommand(
    dotnetExe: String,
    command: List<String>,
    timeout: Duration = 1.minutes,
) {
    // These environment variables make the dotnet CLI skip its first-run experience and opt out of
    // telemetry.
    val commandLine = GeneralCommandLine(dotnetExe)
        .withParameters(command)
        .withEnvironment("DOTNET_SKIP_FIRST_TIME_EXPERIENCE", "1")
        .withEnvironment("DOTNET_CLI_TELEMETRY_OPTOUT", "1")

    // inheritIO sends the child's output to this process's console.
    val process = commandLine.toProcessBuilder().inheritIO().start()

    // The wait is truncated to whole seconds, e.g. 90.5 s waits 90 s.
    val isTimeouted = !process.waitFor(timeout.inWholeSeconds, TimeUnit.SECONDS)
    if (isTimeouted) {
        frameworkLogger.warn("Process wasn't terminated in time: " + commandLine.commandLineString)

        // Process tree and thread dumps are logged before the kill, while the process still
        // exists.
        process.logProcessTreeAndThreadDumps(false)

        // Waiting after the forced kill ensures that exitValue below has an exit code to return.
        process.destroyForcibly().waitFor()
    }

    // A non-zero exit code only logs a warning; the caller never gets an exception.
    val exitCode = process.exitValue()
    val exitMessage = "Exit code $exitCode received from ${commandLine.commandLineString}"
    if (exitCode == 0) {
        frameworkLogger.info(exitMessage)
    }
    else {
        frameworkLogger.warn(exitMessage)
    }
}

@Suppress("UnUsed")
fun waitInternal(duration: java.time.Duration) {
    frameworkLogger.info("waitInternal API (${duration.toMillis()}ms to wait)")
    // Blocks the caller while pumping events for the whole duration.
    pumpMessages(duration)
}

@Suppress("UnUsed")
fun executeAction(actionId: String) {
    // Uses the data context of the currently focused component and forwards to the overload that
    // takes a context.
    val dataContext = DataManager.getInstance().dataContext
    executeAction(actionId, dataContext)
}
