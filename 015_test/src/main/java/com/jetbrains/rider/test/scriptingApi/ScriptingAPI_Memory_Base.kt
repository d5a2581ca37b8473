/*
 * Test helpers that query a backend over an rd protocol for its total memory and its count of
 * zombie solutions, check them against expected values, and take a dotMemory snapshot when a check
 * fails. The no-argument assertMemoryUsage runs both backend checks on every test protocol host:
 * zombie solutions first, then memory. A frontend check forces garbage collection until a weakly
 * held Project is collected, and takes a heap dump with jcmd if it never is. Disk helpers log free
 * space and directory sizes, but only under TeamCity.
 */
package com.jetbrains.rider.test.scriptingApi

import com.intellij.openapi.diagnostic.getOrLogException
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.SystemInfo
import com.intellij.openapi.util.text.StringUtil
import com.jetbrains.rd.framework.protocolOrThrow
import com.jetbrains.rd.framework.impl.RpcTimeouts
import com.jetbrains.rd.platform.protocol.IRdDispatcher
import com.jetbrains.rd.platform.util.applicationOrNull
import com.jetbrains.rdclient.util.idea.waitAndPump
import com.jetbrains.rider.model.ExpectedMemoryUsage
import com.jetbrains.rider.model.RdShellModel
import com.jetbrains.rider.model.rdShellModel
import com.jetbrains.rider.protocol.ProtocolManager
import com.jetbrains.rider.test.TestDirectories
import com.jetbrains.rider.test.doDotMemSnapshot
import com.jetbrains.rider.test.framework.TeamCityHelper
import com.jetbrains.rider.test.framework.frameworkLogger
import com.jetbrains.rider.test.framework.logJvmMemoryUsage
import com.jetbrains.rider.test.protocol.testProtocolHosts
import kotlinx.coroutines.time.withTimeout
import kotlinx.coroutines.time.withTimeoutOrNull
import java.io.File
import java.lang.management.ManagementFactory
import java.lang.ref.WeakReference
import java.nio.file.Files
import java.nio.file.Path
import java.time.Duration
import kotlin.math.abs

fun logMemoryUsage(shellModel: RdShellModel, origin:String, name: String) {
    // The range is fixed and failOnTimeout is false, so an RPC failure is logged as a warning and
    // a line is still logged instead of an exception being thrown.
    val expectedMemoryUsageRange = ExpectedMemoryUsage(0, 10000000)
    val duration = Duration.ofMillis(RpcTimeouts.longRunning.errorAwaitTimeMs)
    val totalMemory = getMemoryUsage(shellModel, expectedMemoryUsageRange, duration, false)
    val actualMemoryUsageMb = (totalMemory / 1024 / 1024).toInt()
    frameworkLogger.info("$origin. actualMemoryUsageMb: $actualMemoryUsageMb Mb, with $name")
}


/**
 * Assert backend memory usage
 */
fun assertMemoryUsage(shellModel: RdShellModel, origin:String, expectedBackendMemoryUsageMb: Int, name: String, delta: Int = 1) {
    if (ProtocolManager.isResharperBackendDisabled())
        return

    frameworkLogger.info("Start checking memory usage for '$name'")
    // The range scales with delta. With 700 Mb and the default delta of 1, the range sent to the
    // backend is 0 to 1400 Mb.
    val from = expectedBackendMemoryUsageMb - delta * expectedBackendMemoryUsageMb
    val to = expectedBackendMemoryUsageMb + delta * expectedBackendMemoryUsageMb
    val expectedMemoryUsageRange = ExpectedMemoryUsage(from, to)
    val duration = Duration.ofMillis(RpcTimeouts.longRunning.errorAwaitTimeMs)
    val totalMemory = getMemoryUsage(shellModel, expectedMemoryUsageRange, duration, true)
    val actualMemoryUsageMb = (totalMemory / 1024 / 1024).toInt()
    frameworkLogger.info("$origin. actualMemoryUsageMb: $actualMemoryUsageMb Mb, expectedBackendMemoryUsageMb: $from - $to Mb with $name")
    // The check fails when the gap reaches delta times the expected value. With 700 expected, an
    // actual of 1400 gives 700 >= 700 and throws, and so does an actual of 0.
    if (abs(expectedBackendMemoryUsageMb - actualMemoryUsageMb) >= delta * expectedBackendMemoryUsageMb) {
        val path = doDotMemSnapshot(TestDirectories.backendDumpFolder)
        throw Exception("$origin. actualMemoryUsageMb: $actualMemoryUsageMb Mb, expectedBackendMemoryUsageMb:$expectedBackendMemoryUsageMb Mb with $name. Dump=$path")
    }
}

private fun getMemoryUsage(
    shellModel: RdShellModel,
    expectedMemoryUsageRange: ExpectedMemoryUsage,
    duration: Duration,
    failOnTimeout: Boolean
): Long =
    try {
        // The scheduler is cast to IRdDispatcher, which throws ClassCastException if it is some
        // other type. The protocol keeps being pumped while the suspending call waits, under the
        // long-running RPC timeout.
        runBlockingWithProtocolPumping(shellModel.protocolOrThrow.scheduler as IRdDispatcher, "getMemoryUsage") {
            withTimeout(duration) {
                shellModel.getTotalMemory.startSuspending(expectedMemoryUsageRange)
            }
        }
    } catch (e: Throwable) {
        // Throwable catches the timeout as well as RPC errors. With failOnTimeout a snapshot is
        // taken before rethrowing; otherwise Long.MAX_VALUE is returned.
        if (failOnTimeout) {
            doDotMemSnapshot(TestDirectories.backendDumpFolder)
            throw e
        }
        frameworkLogger.warn(e)
        Long.MAX_VALUE
    }

fun assertZombieSolutions(shellModel: RdShellModel, origin:String, name: String, onFail: (() -> Unit)? = null) {

    if (ProtocolManager.isResharperBackendDisabled())
        return

    // The count starts at Int.MAX_VALUE so the loop runs at least once, and a timeout before any
    // successful call still counts as a failure.
    var zombieSolutionCount = Int.MAX_VALUE

    val timeout = Duration.ofSeconds(30)
    runBlockingWithProtocolPumping(shellModel.protocolOrThrow.scheduler as IRdDispatcher, "assertZombieSolutions") {
        return@runBlockingWithProtocolPumping withTimeoutOrNull(timeout) {
            // The loop polls with no delay until the count reaches 0 or 30 seconds pass. A failed
            // call is logged and the loop polls again.
            while (zombieSolutionCount > 0) {
                runCatching {
                    frameworkLogger.info("getZombieSolutionCount.startSuspending ...")
                    zombieSolutionCount = shellModel.getZombieSolutionCount.startSuspending(0)
                }.getOrLogException(frameworkLogger)
            }
        }
    }
    if (zombieSolutionCount > 0) {

        // The snapshot is taken before the last query, so the dump shows the state at failure. The
        // extra query gives the backend one more chance to report zero.
        val dumpFile = doDotMemSnapshot(TestDirectories.backendDumpFolder)
        runBlockingWithProtocolPumping(shellModel.protocolOrThrow.scheduler as IRdDispatcher, "assertZombieSolutions") {
            withTimeoutOrNull(timeout) {
                runCatching {
                    frameworkLogger.info("getZombieSolutionCount.startSuspending last time")
                    zombieSolutionCount = shellModel.getZombieSolutionCount.startSuspending(0)
                }.getOrLogException(frameworkLogger)
            }
        }
        if (zombieSolutionCount > 0) {
            // onFail runs before the exception, for example to publish dumps as artifacts.
            onFail?.invoke()
            throw Exception("$origin. ZombieSolutionCount = $zombieSolutionCount with $name. " +
                    "See dump ${dumpFile ?: "<NULL>"}")
        }
    }
}

fun assertMemoryUsage() {
    // Nothing is checked when no application exists.
    val application = applicationOrNull ?: return

    val expectedBackendMemoryUsageMb: Int = 700
    for (protocolHost in application.testProtocolHosts) {
        val shellModel = protocolHost.protocol.rdShellModel
        // Each host gets the zombie check first, with dump publishing on failure, then the memory
        // check against 700 Mb using the default delta.
        assertZombieSolutions(shellModel, "AfterSuite","AfterSuite", { publishDumpsToArtifacts() } )
        assertMemoryUsage(shellModel, "AfterSuite", expectedBackendMemoryUsageMb, "AfterSuite")
    }
}

fun assertFrontendZombieProjects(projectWeakRef: WeakReference<Project>, customDumpName: String? = null) {
    logJvmMemoryUsage()
    // For up to one minute, the first lambda calls System.gc on each poll and succeeds once the
    // reference is cleared. The second lambda builds the failure message.
    waitAndPump(Duration.ofMinutes(1),
        {
            System.gc()
            return@waitAndPump projectWeakRef.get() == null
        },
        {
            var result = "After close project on frontend didn't close: ${projectWeakRef.get()}\n"
            val dumpName = if (customDumpName.isNullOrEmpty()) "FEdump" else "${customDumpName}_FEdump"
            // The runtime MXBean name is taken up to its first "@" and passed to jcmd as the
            // process id. The dump name gets the custom prefix only when one is non-empty.
            val jcmdCommand = "jcmd ${ManagementFactory.getRuntimeMXBean().name.split("@").firstOrNull()} GC.heap_dump $dumpName.hprof"
            val processBuilder = ProcessBuilder(jcmdCommand.split(" "))
            val process = processBuilder.start()
            // waitFor blocks until jcmd exits. The exit code only picks the message text.
            val exitCode = process.waitFor()
            result += if (exitCode == 0) {
                "Memory dump created successfully."
            } else {
                "Failed to create memory dump."
            }
            return@waitAndPump result
        })
    frameworkLogger.info("FE zombie projects checker was start but project on frontend was close successfully")
}


fun assertAndLogFreeSpace(directory: File = TestDirectories.jetTestRider) {
    if (!TeamCityHelper.isUnderTeamCity)
        return

    // Free space is logged before the directory is created. For a missing directory,
    // File.freeSpace reports 0.
    frameworkLogger.info("Free space in directory '${directory.canonicalPath}': ${StringUtil.formatFileSize(directory.freeSpace)}")

    if (!directory.exists())
        directory.mkdirs()

    dumpDirectorySize(directory)

    val homeFolder = File(System.getProperty("user.home"))
    val tmpFolder = File(System.getProperty("java.io.tmpdir"))
    // On Windows the path is the parent of APPDATA plus "Local". Elsewhere it is ~/.local/share.
    val appData = if (SystemInfo.isWindows) File(System.getenv("APPDATA")).parentFile.resolve("Local") else homeFolder.resolve(".local").resolve("share")

    dumpDirectorySize(homeFolder.resolve(".nuget"))
    dumpDirectorySize(appData.resolve("NuGet"))
    dumpDirectorySize(tmpFolder.resolve("NuGetScratch"))
}

private fun dumpDirectorySize(directory: File) {
    if (directory.exists()) {
        // Checking the trace level first avoids walking a large tree when its output would be
        // discarded.
        if (frameworkLogger.isTraceEnabled) {
            frameworkLogger.trace("Directory size ${directory.canonicalPath}: ${StringUtil.formatFileSize(sizeOfDirectory(directory.toPath()))}")
        }
    }
    else {
        if (frameworkLogger.isTraceEnabled) {
            frameworkLogger.trace("Directory: ${directory.canonicalPath} not exists")
        }
    }
}

/**
 * use closes the walk stream. Only regular files are summed, and a file whose size cannot be read
 * counts as 0 instead of failing the sum.
 */
private fun sizeOfDirectory(path: Path): Long = Files.walk(path).use { walk -> walk
    .filter { Files.isRegularFile(it) }
    .filter { Files.exists(it) }
    .mapToLong {
        try {
            Files.size(it)
        }
        catch (ignore: Exception) {
            return@mapToLong 0
        }
    }.sum() }
