/*
 * Runs a test action through the application's invokeLater, through the Swing event thread, or on
 * a plain thread, and blocks the caller until the action finishes. A latch signals completion.
 * Whatever the action throws is captured and rethrown on the caller's thread. After each timeout,
 * waiting goes on only while tool setup is in progress.
 */
package com.jetbrains.rider.test

import com.jetbrains.rd.platform.util.applicationOrNull
import com.jetbrains.rider.test.framework.TeamCityHelper
import com.jetbrains.rider.test.framework.TestToolsDownloadHelperState
import com.jetbrains.rider.test.framework.frameworkLogger
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import javax.swing.SwingUtilities
import kotlin.concurrent.thread
import kotlin.test.fail

object EdtTestExecutor {
    inline fun runInEdtAndWait(testName: String,
                        timeout: Duration = Duration.ofMinutes(1),
                        processKiller: ProcessKiller = ProcessKiller(),
                        runOnEdtWithoutApplication: Boolean = true,
                        crossinline action: () -> Unit) {
        // Waiting here on the EDT would deadlock, because the posted action could never run.
        if (SwingUtilities.isEventDispatchThread()) {
           fail("Test runner is working on EDT...")
        }

        val finished = CountDownLatch(1)
        var throwable: Throwable? = null

        val runnable = {
            try {
                action()
            } catch (t: Throwable) {
                throwable = t
            } finally {
                // Counting down in finally wakes the waiter even when the action throws.
                finished.countDown()
            }
        }
        if (applicationOrNull != null) {
            applicationOrNull?.invokeLater(runnable)
        } else {
            if (runOnEdtWithoutApplication)
                SwingUtilities.invokeLater(runnable)
            else
                thread { runnable() }
        }

        // Waiting repeats only while tool setup is
        // still in progress; otherwise the process is killed.
        while (!finished.await(timeout.toMillis(), TimeUnit.MILLISECONDS)) {
            val description = "Timeout ${timeout.toSeconds()} s was expired in test: $testName"

            val toolSetupState = TestToolsDownloadHelperState.current
            if (!toolSetupState.isInProgress) {
                // If killSelf returns, the method still rethrows any captured throwable, or else
                // it returns normally.
                processKiller.killSelf(description, "TestTimeout", testName)
                break
            }

            if (TeamCityHelper.isUnderTeamCity)
                frameworkLogger.warn("$description, but prolonged because tool setup is in progress: ${toolSetupState.description}")
        }

        if (throwable != null)
            // The cast is needed because a captured var can't be smart-cast.
            throw throwable as Throwable
    }
}
