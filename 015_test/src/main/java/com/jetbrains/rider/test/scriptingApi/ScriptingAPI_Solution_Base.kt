/*
 * Blocking waits that hold a test until the backend reaches a given state: full startup, solution
 * builder readiness, typing readiness, finished daemon analysis in the selected editor, and loaded
 * caches. The state-based waits share waitForChecker, which returns at once if its predicate
 * already holds. Otherwise it pumps messages, bound to the project's lifetime, until the predicate
 * holds or the timeout runs out. Several callers then pump messages for a further 5 ms before
 * returning.
 */
package com.jetbrains.rider.test.scriptingApi

import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDocumentManager
import com.jetbrains.rd.util.reactive.hasTrueValue
import com.jetbrains.rdclient.util.idea.pumpMessages
import com.jetbrains.rdclient.util.idea.waitAndPump
import com.jetbrains.rider.inTests.TestHost
import com.jetbrains.rider.model.riderSolutionLifecycle
import com.jetbrains.rider.projectView.SolutionLifecycleHost
import com.jetbrains.rider.projectView.solution
import com.jetbrains.rider.protocol.protocolHost
import com.jetbrains.rider.test.waitForPatchEngine
import com.jetbrains.rider.test.framework.frameworkLogger
import com.jetbrains.rd.platform.util.lifetime

import java.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

//--- solution-related helpers
fun waitFullStartup(project: Project,
                    timeout: Duration = Duration.ofSeconds(60),
                    commitDocs: Boolean = true) {
    // The predicate is re-evaluated on each poll, so with commitDocs every poll first commits all
    // PSI documents before reading isBackendLoaded.
    waitForChecker(project, {
        if (commitDocs) PsiDocumentManager.getInstance(project).commitAllDocuments()
        SolutionLifecycleHost.getInstance(project).isBackendLoaded.value
    }, timeout)

    pumpMessages(Duration.ofMillis(5))
}

fun waitSolutionBuilderIsReady(project: Project, timeout: Duration = Duration.ofSeconds(60)) {
    frameworkLogger.info("Wait for SolutionBuilder will be ready...")
    waitForChecker(project, {
        // Comparing valueOrNull with true treats an unset value like false, so the wait continues
        // until the backend reports true.
        project.solution.riderSolutionLifecycle.solutionBuilderReady.valueOrNull == true}, timeout)

    pumpMessages(Duration.ofMillis(5))
    frameworkLogger.info("SolutionBuilder is ready")
}

/**
 * Make sure that the backend is ready for typing assists, even where there are no corresponding markup.
 */
fun waitForBackendTypingAssists(project: Project, timeout: Duration = Duration.ofSeconds(60)) {
    // The java.time timeout becomes a Kotlin Duration by adding whole seconds and the nanosecond
    // part; for example, Duration.ofMillis(1500) gives 1 s + 500000000 ns = 1.5 s.
    waitForPatchEngine(
        "waitForBackendTypingAssists",
        timeout.seconds.toDuration(DurationUnit.SECONDS) +
        timeout.nano.toDuration(DurationUnit.NANOSECONDS)
    )

    // This second wait applies the same timeout again, so the whole call can take up to about
    // twice the timeout.
    waitForChecker(project, {
        project.solution.solutionLifecycle.isReadyForTyping.hasTrueValue}, timeout)

    pumpMessages(Duration.ofMillis(5))
}

private fun waitForChecker(project: Project, checker: () -> Boolean, timeout: Duration = Duration.ofSeconds(60)) {
    // Fast path: when the state already holds, nothing is logged and no messages are pumped.
    if (checker()) return
    frameworkLogger.info("Waiting for backend caches to be loaded...")
    waitAndPump(project.lifetime, checker, timeout)
    frameworkLogger.info("Backend caches are loaded...")
}

fun waitForDaemon(project: Project, timeout: Duration? = null) {
    // The patch-engine wait uses its own default timeout; the timeout parameter only affects the
    // editor daemon wait.
    waitForPatchEngine("waitForDaemonAndCaches")

    // Only wait for the daemon of the selected editor
    FileEditorManager.getInstance(project).selectedTextEditor?.let {
        // With no selected text editor, or one without backend markup, the daemon wait is skipped;
        // a null timeout calls the editor's waitForDaemon with its default.
        if (it.hasBackendMarkup)
            if (timeout != null) it.waitForDaemon(timeout)
            else it.waitForDaemon()
    }
}

fun waitForBackendCaches(project: Project, reason: String) {
    // The request goes to the test host bound to the project's protocol session, with reason
    // passed along unchanged.
    TestHost.getInstance(project.protocolHost.session).backendWaitForCaches(reason)
}

fun waitForDaemonAndCaches(project: Project, timeout: Duration? = null) {
    frameworkLogger.info("start waitForDaemonAndCaches")
    // The daemon wait finishes before the backend cache wait starts.
    waitForDaemon(project, timeout)
    waitForBackendCaches(project, "waitForAllAnalysisFinished")
    frameworkLogger.info("waitForDaemonAndCaches finished")
}
