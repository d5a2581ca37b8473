/*
 * Helpers that hold a test until the Rider project model, the workspace model, indexing and the
 * backend sync points have settled. Each blocking variant wraps its suspending twin through
 * runBlockingWithFlushing, using the same timeout. When a wait fails, JVM thread dumps are logged
 * and the failure becomes a TestsFailedException. The file-system helpers run these waits in a
 * fixed order: apply the change, let the backend see the affected documents, wait for the project
 * model and indexes, then poll the sync points.
 */
package com.jetbrains.rider.test.scriptingApi

import com.intellij.openapi.project.Project
import com.intellij.platform.ide.progress.ModalTaskOwner
import com.intellij.platform.ide.progress.runWithModalProgressBlocking
import com.intellij.psi.PsiDocumentManager
import com.intellij.testFramework.IndexingTestUtil
import com.jetbrains.rd.platform.util.TimeoutTracker
import com.jetbrains.rdclient.util.idea.toVirtualFile
import com.jetbrains.rider.RiderEnvironment
import com.jetbrains.rider.clrmd.CollectThreadDumpRequest
import com.jetbrains.rider.model.projectModelTasks
import com.jetbrains.rider.projectView.solution
import com.jetbrains.rider.protocol.getProtocolHost
import com.jetbrains.rider.protocol.ProtocolManager
import com.jetbrains.rider.services.RiderProjectModelWaiter
import com.jetbrains.rider.test.framework.frameworkLogger
import com.jetbrains.rider.test.framework.flushQueues
import com.jetbrains.rider.test.framework.TestsFailedException
import com.jetbrains.rider.util.idea.syncFromBackend

import java.io.File
import java.time.Duration

import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * Indexes are awaited only after the project model wait returns, and that index wait does not use
 * the timeout.
 */
fun waitForProjectModelReady(project: Project, timeout: Duration = Duration.ofSeconds(60)) {
    runBlockingWithFlushing(project, timeout, "waitForProjectModelReadySuspending") {
        waitForProjectModelReadySuspending(project, timeout)
    }
    IndexingTestUtil.waitUntilIndexesAreReady(project)
}

suspend fun waitForProjectModelReadySuspending(project: Project, timeout: Duration = Duration.ofSeconds(60)) {
    // The same tracker goes to the waiter and to the thrown exception, so both refer to one
    // deadline.
    val timeoutTracker = TimeoutTracker(timeout)
    try {
        RiderProjectModelWaiter.waitForProjectModelReadySuspending(
            project,
            timeoutTracker
        ) { frameworkLogger.info(it) }
    }
    catch (e: Exception) {
        // Dumps are taken before rethrowing, while the stuck threads are still in their blocked
        // state.
        logCurrentJvmThreadDumps()
        throw TestsFailedException(e.message ?: "Can not wait for project model", timeoutTracker)
    }

    // Runs only after the model is ready, so pending documents are committed to PSI before the
    // test continues.
    PsiDocumentManager.getInstance(project).commitAllDocuments()
}

fun waitForWorkspaceModelReady(project: Project) {
    // The workspace model gets a fixed 20 second limit, unlike the 60 second default for the
    // project model.
    val timeout: Duration = Duration.ofSeconds(20)
    val timeoutTracker = TimeoutTracker(timeout)

    waitForWorkspaceModelReady(project, timeoutTracker)
}

suspend fun waitForWorkspaceModelReadySuspending(project: Project) {
    val timeout: Duration = Duration.ofSeconds(20)
    val timeoutTracker = TimeoutTracker(timeout)

    waitForWorkspaceModelReadySuspending(project, timeoutTracker)
}

/**
 * Blocks until the workspace model is ready, failing with [TestsFailedException] when [timeoutTracker] expires.
 */
fun waitForWorkspaceModelReady(project: Project, timeoutTracker: TimeoutTracker) {
    runBlockingWithFlushing(project, timeoutTracker, "wait for workspace model ready") {
        waitForWorkspaceModelReadySuspending(project, timeoutTracker)
    }
}

/**
 * Waits until the workspace model is ready, failing with [TestsFailedException] when [timeoutTracker] expires.
 */
suspend fun waitForWorkspaceModelReadySuspending(project: Project, timeoutTracker: TimeoutTracker) {
    try {
        RiderProjectModelWaiter.waitForWorkspaceModelReadySuspending(
            project,
            timeoutTracker
        ) { frameworkLogger.info(it) }
    } catch (e: Exception) {
        // Failure handling mirrors the project model wait, including its fallback message.
        logCurrentJvmThreadDumps()
        throw TestsFailedException(e.message ?: "Can not wait for project model", timeoutTracker)
    }
}


fun openProjectSynchronously(action: suspend () -> Project?): Project? {
    // Runs the opening action under modal progress with a 10 minute timeout, then waits for indexing of the
    //  opened project to finish
    val owner = ModalTaskOwner.guess()
    val project = runWithModalProgressBlocking(owner, "Open solution") {
        withTimeoutAndDump("openProjectSynchronously", 10.toDuration(DurationUnit.MINUTES)) {
            action()
        }
    }
    // A null result from the action skips the index wait and is returned unchanged.
    if (project != null) {
        IndexingTestUtil.waitUntilIndexesAreReady(project)
    }
    return project
}

/**
 * Make changes to the file system and wait for the project model to be ready
 */
fun changeFileSystem2(project: Project?, timeout: Duration = Duration.ofSeconds(60), forceRefreshAll: Boolean = false, changeAction: () -> Array<File>) {
    // Only the files returned by changeAction are flushed; an empty array still triggers the
    // project model and sync point waits.
    val affectedFiles = changeAction()
    flushFileSystemEvents(project, affectedFiles, timeout, forceRefreshAll)
}

/**
 * Waits for the backend to see the changes of the given files, then waits for the project model and sync points.
 */
fun flushFileSystemEvents(project: Project?, files: Array<File>, timeout: Duration = Duration.ofSeconds(60), forceRefreshAll: Boolean = false) {
    // A null project makes this a no-op even though the changes have already been applied.
    if (project != null) {
        // Files that yield no virtual file are silently dropped by mapNotNull.
        val virtualFiles = files.mapNotNull { it.toVirtualFile(true) }
        waitBackendDocumentChange(project, virtualFiles, forceRefreshAll)
        waitForProjectModelReady(project, timeout)
        waitForSyncPoints(project)
    }
}

fun waitForSyncPoints(project: Project, timeout: Duration = Duration.ofSeconds(60)) {
    if (ProtocolManager.isResharperBackendDisabled())
        return

    frameworkLogger.info("Wait for R# sync points...")
    val timeoutTracker = TimeoutTracker(timeout)
    val projectModelTasks = project.solution.projectModelTasks
    var isSyncPointsAreNotReady = true
    while (isSyncPointsAreNotReady) {
        // Each pass asks the backend again for the names of sync points it has not yet reached.
        val list = projectModelTasks.getNotReachedSyncPoints.syncFromBackend(Unit, project)!!
        // Hotspot session sync points are not waited for
        isSyncPointsAreNotReady = list.any { !it.startsWith("HotspotSession") }
        // Expiry is checked after fetching, so the message lists the points still pending, and
        // dumps are requested from both the JVM and the running backends.
        if (timeoutTracker.isExpired) {
            logCurrentJvmThreadDumps()
            RiderEnvironment.requestThreadDumpForRunningRiderBackendsBlocking(CollectThreadDumpRequest.inTest())
            throw TestsFailedException("Sync points were not ready in time: " + list.joinToString("\n"), timeoutTracker)
        }
        // There is no sleep between passes; flushing the protocol queues lets backend responses
        // arrive before the next poll.
        flushQueues(project.getProtocolHost())
    }
}
