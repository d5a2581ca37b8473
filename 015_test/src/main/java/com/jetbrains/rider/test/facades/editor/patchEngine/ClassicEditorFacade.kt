/*
 * Test editor facade that types text, runs actions and drives completion in an editor where typing
 * sessions must be enabled. The `async` flag picks the mode. When it is true, typing and actions
 * are dispatched without waiting. When it is false, typing uses latency-simulated input, and each
 * action is followed by backend syncs and event-queue flushes. Completion entry points are wrapped
 * so completion and the test autopopup flag are on while they run.
 */
package com.jetbrains.rider.test.facades.editor.patchEngine

import com.intellij.codeInsight.editorActions.CompletionAutoPopupHandler
import com.intellij.ide.IdeEventQueue
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.project.Project
import com.intellij.testFramework.TestModeFlags
import com.jetbrains.rdclient.patches.isTypingSessionEnabled
import com.jetbrains.rider.model.SyncImpulseArgs
import com.jetbrains.rider.test.waitForTypingSessionTermination
import com.jetbrains.rider.test.facades.editor.EditorFacade
import com.jetbrains.rider.test.framework.waitBackend
import com.jetbrains.rider.test.scriptingApi.executeAction
import com.jetbrains.rider.test.scriptingApi.withEnabledCompletion
import com.jetbrains.rider.test.scriptingApi.typeWithLatency
import com.jetbrains.rider.test.scriptingApi.callAction
import java.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlin.time.toJavaDuration

class ClassicEditorFacade(project: Project, editorImpl: EditorImpl, val async: Boolean) : PatchEngineEditorFacadeBase(project, editorImpl) {
    init {
        // This check runs only when JVM assertions are enabled.
        assert(isTypingSessionEnabled())
    }

    fun waitForTypingSessionTermination(timeout: Duration, reason: String, terminateEditorSuppression: Boolean) {
        editorImpl.waitForTypingSessionTermination(timeout, reason, terminateEditorSuppression)
    }


    /**
     * The base class's autopopup handling wraps the completion enabling, which in turn wraps the
     * caller's action.
     */
    override fun <T> withAutopopup(action: (EditorFacade) -> T): T = super.withAutopopup { withEnabledCompletionIfNeeded { action(this) } }

    private fun <T> withEnabledCompletionIfNeeded(action: () -> T): T =
        withEnabledCompletion {
            TestModeFlags.runWithFlag(CompletionAutoPopupHandler.ourTestingAutopopup, true) {
                action()
            }
        }

    override fun callBasicCompletion(hideLookupFirst: Boolean) {
        withEnabledCompletionIfNeeded { super.callBasicCompletion(hideLookupFirst) }
    }

    override fun completeWithEnter(item: String?): Unit = withEnabledCompletionIfNeeded {
        super.completeWithEnter(item)
    }

    /**
     * A string that ActionManager resolves to a registered action is executed; any other string is
     * typed as text.
     */
    override fun typeOrCallAction(string: String) =
        if (ActionManager.getInstance().getAction(string) != null) callAction(string) else editorImpl.typeWithLatency(string)

    override fun type(text: String) {
        if (async) editorImpl.type(text)!!
        else editorImpl.typeWithLatency(text)
    }

    /**
     * With repeat 3 the action runs three times; zero or a negative count runs nothing.
     */
    override fun callAction(actionId: String, repeat: Int) {
        for (i in 0 until repeat) {
            if (async) {
                val dataContext = editorImpl.dataContext
                executeAction(actionId, dataContext, false)
            }
            else {
                editorImpl.callAction(actionId)
                waitForAllSpeculativeActivitiesToComplete()
            }
        }
    }

    override fun waitForAllSpeculativeActivitiesToComplete(timeout: kotlin.time.Duration) {
        // Each of the two rounds waits for a backend sync impulse and then flushes pending IDE
        // events.
        repeat(2) {
            waitBackend(args = SyncImpulseArgs(true))
            IdeEventQueue.getInstance().flushQueue()
        }
    }

    override fun afterAction() {
        // Async mode returns at once, without waiting.
        if (async) return
        waitForAllSpeculativeActivitiesToComplete()
        // This calls the project-taking top-level function, not the three-argument member above,
        // and waits at most one minute.
        waitForTypingSessionTermination(project, 1.toDuration(DurationUnit.MINUTES).toJavaDuration(), "Classic Editor Typing Session after action", true)
    }
}
