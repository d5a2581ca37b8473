/*
 * Runs an editor test action against a patch-engine editor facade chosen by the test mode. In two
 * of the speculative modes it first changes how the frontend async request executor handles
 * rebases. withFacade builds the facade, runs the action, and waits for speculative work and then
 * the backend. It then clears the rebase listener and ends the lifetime that scoped any
 * forced-rebase setting.
 */
package com.jetbrains.rider.test.facades.editor

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.project.Project
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdclient.actions.cwm.FrontendUndoCallActionRequest
import com.jetbrains.rdclient.client.getFrontendProjectSession
import com.jetbrains.rdclient.requests.FrontendAsyncRequest
import com.jetbrains.rdclient.requests.FrontendAsyncRequestExecutor
import com.jetbrains.rider.protocol.protocolHost
import com.jetbrains.rider.test.base.PatchEngineEditorTestBase.PatchEngineEditorTestMode
import com.jetbrains.rider.test.facades.editor.patchEngine.SequentialPatchEngineEditorFacade
import com.jetbrains.rider.test.facades.editor.patchEngine.SpeculativePatchEngineEditorFacade
import com.jetbrains.rider.test.facades.solution.SolutionApiFacade
import com.jetbrains.rider.test.framework.testData.TestDataStorage
import com.jetbrains.rider.test.framework.waitBackend

class PatchEngineEditorApiFacade(solutionApiFacade: SolutionApiFacade,
                                 testDataStorage: TestDataStorage,
                                 checkTextControls: Boolean,
                                 val mode: PatchEngineEditorTestMode)
    : RiderEditorApiFacade(solutionApiFacade, testDataStorage, checkTextControls) {
    private val project: Project get() = solutionApiFacade.project

    override fun withFacade(editor: EditorImpl, action: (EditorFacade) -> Unit) {
        // Passed to withForceRebase and terminated in the outer finally, after the action and both
        // waits have finished or failed.
        val lifetime = LifetimeDefinition()
        try {
            // The executor belongs to the application session, not this editor, so its rebase
            // settings are undone in the finally blocks.
            val executor = FrontendAsyncRequestExecutor.getInstance(getFrontendProjectSession(project).appSession)
            val editorFacade = when (mode) {
                PatchEngineEditorTestMode.Sequential -> {
                    SequentialPatchEngineEditorFacade(project, editor)
                }
                PatchEngineEditorTestMode.Speculative -> {
                    SpeculativePatchEngineEditorFacade(project, editor)
                }
                PatchEngineEditorTestMode.SpeculativeAndForceRebase -> {
                    executor.withForceRebase(lifetime.lifetime) { request, _ ->
                        // Force rebase for every request except undo
                        request !is FrontendUndoCallActionRequest
                    }
                    SpeculativePatchEngineEditorFacade(project, editor)
                }
                PatchEngineEditorTestMode.SpeculativeRebaseProhibited -> {
                    // Reports an error through the logger whenever a request is undone for a
                    // rebase; redo needs no handling here.
                    executor.setRebaseListener(object : FrontendAsyncRequestExecutor.RebaseListener {
                        override fun undo(request: FrontendAsyncRequest) = Logger.getInstance(javaClass).error("Rebase is not supposed to happen")
                        override fun redo() {}
                    })

                    SpeculativePatchEngineEditorFacade(project, editor)
                }
            }

            try {
                action(editorFacade)
                // Speculative edits may still be pending when the action returns, so they are
                // awaited before syncing with the backend.
                editorFacade.waitForAllSpeculativeActivitiesToComplete()

                waitBackend(project.protocolHost)
            }
            finally {
                // Runs on every path, including Sequential mode where no listener was set, so a
                // listener never carries over to later tests.
                executor.setRebaseListener(null)
            }
        }
        finally {
            lifetime.terminate()
        }


    }
}
