/*
 * Runs a test action while the accept button of every dialog that the frontend reports is clicked,
 * then waits until no dialogs remain. One nested lifetime scopes all the subscriptions and is
 * terminated in finally, so the auto-accept stops even when the action or the wait throws.
 */
package com.jetbrains.rider.test.dialogs

import com.intellij.openapi.project.Project
import com.jetbrains.ide.model.uiautomation.DialogResult
import com.jetbrains.ide.model.uiautomation.uIAutomationInteractionModel
import com.jetbrains.rd.platform.util.TimeoutTracker
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.fire
import com.jetbrains.rdclient.client.frontendProjectSession
import com.jetbrains.rdclient.client.protocol
import com.jetbrains.rider.test.asserts.shouldNotBeNull
import com.jetbrains.rider.test.framework.flushQueues
import com.jetbrains.rider.test.framework.frameworkLogger
import java.time.Duration

fun withDialogAccepted(project: Project, function: () -> Unit) {
    val model = project.frontendProjectSession.appSession.protocol.uIAutomationInteractionModel
    val lifetimeDef = Lifetime.Eternal.createNested()
    try {
        // Accept every dialog as soon as it shows up
        model.activeDialogs.view(lifetimeDef.lifetime) { _, (_, dialog) ->

            val acceptButton = dialog.acceptButton.value.shouldNotBeNull("expected accept button")
            acceptButton.action.click.fire()

            dialog.result.advise(lifetimeDef.lifetime) {
                // Closed dialogs are removed here, because otherwise the wait loop below would
                // never see an empty list.
                if (it == DialogResult.CLOSE) {
                    model.activeDialogs.remove(dialog)
                    frameworkLogger.info("Remove already closed dialog. Because this is frontend responsibility (for now at least)")
                }
            }
        }
        function()

        val timeoutTracker = TimeoutTracker(Duration.ofSeconds(30))
        // Each pass flushes queues so that pending protocol events can arrive, and the tracker
        // throws once 30 seconds have passed.
        while (model.activeDialogs.isNotEmpty()) {
            timeoutTracker.throwIfExpired { "Can not close dialogs in 30 sec" }
            flushQueues()
        }
    } finally {
        lifetimeDef.terminate()
    }
}
