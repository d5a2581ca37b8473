/*
 * Test facade for Rider that opens a file in an editor, prepares it, runs a test block on it and
 * then checks that the document is still consistent. The overload that takes a source file first
 * writes that file's processed text into the target file. It then calls the simpler overload,
 * passing a block that places carets and selections, runs the caller's block and waits for the
 * backend. dumpOpenedEditor adds gold-file comparisons on top of that flow. The order matters:
 * write content, open, wait for caches and smart mode, place carets, run the block, sync, and only
 * then check.
 */
package com.jetbrains.rider.test.facades.editor

import com.intellij.codeInsight.lookup.LookupManager
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.impl.LoadTextUtil
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.io.FileUtilRt
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiDocumentManager
import com.intellij.util.application
import com.jetbrains.rdclient.patches.isPatchEngineEnabled
import com.jetbrains.rdclient.util.idea.pumpMessages
import com.jetbrains.rdclient.util.idea.toIOFile
import com.jetbrains.rider.completion.FrontendCompletionHost
import com.jetbrains.rider.completion.PreemptiveCompletionHost
import com.jetbrains.rider.inTests.TestHost
import com.jetbrains.rider.model.SyncImpulseArgs
import com.jetbrains.rider.protocol.ProtocolManager
import com.jetbrains.rider.protocol.protocolHost
import com.jetbrains.rider.test.asserts.shouldBeNull
import com.jetbrains.rider.test.asserts.shouldBeTrue
import com.jetbrains.rider.test.asserts.shouldNotBeNull
import com.jetbrains.rider.test.caret.CaretPositionsProcessor
import com.jetbrains.rider.test.facades.editor.patchEngine.ClassicEditorFacade
import com.jetbrains.rider.test.facades.solution.SolutionApiFacade
import com.jetbrains.rider.test.framework.executeWithGold
import com.jetbrains.rider.test.framework.frameworkLogger
import com.jetbrains.rider.test.framework.testData.TestDataStorage
import com.jetbrains.rider.test.framework.waitBackendSuspending
import com.jetbrains.rider.test.scriptingApi.assertIsConsistent
import com.jetbrains.rider.test.scriptingApi.checkTextControlInternalState
import com.jetbrains.rider.test.scriptingApi.dumpOpenedDocument
import com.jetbrains.rider.test.scriptingApi.getTextControlsDumps
import com.jetbrains.rider.test.scriptingApi.installGlobalDaemonWatcher
import com.jetbrains.rider.test.scriptingApi.modifyEditorContent
import com.jetbrains.rider.test.scriptingApi.openFileInEditor
import com.jetbrains.rider.test.scriptingApi.runBlockingWithFlushing
import com.jetbrains.rider.test.scriptingApi.setCarets
import com.jetbrains.rider.test.scriptingApi.setSelection
import com.jetbrains.rider.test.scriptingApi.waitBackendDocumentChange
import com.jetbrains.rider.test.scriptingApi.waitForDaemonAndCaches
import com.jetbrains.rider.test.scriptingApi.waitForExternalChangeProcessor
import com.jetbrains.rider.test.waitForPatchEngine
import com.jetbrains.rider.test.waitForTypingSessionTermination
import java.io.File
import java.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

open class RiderEditorApiFacade(
    val solutionApiFacade: SolutionApiFacade,
    val testDataStorage: TestDataStorage,
    val checkTextControls: Boolean = true
) : EditorApiFacade {
    /**
     * Read through solutionApiFacade on every access, so it always reflects that facade's current
     * project.
     */
    private val project: Project get() = solutionApiFacade.project

    /**
     * Opens [file] in the editor and then runs [block] within action. With waiting for smartmode
     *
     * @param checkTextControlInternalState allows disabling editor internal state checks
     */
    override fun withOpenedEditor(file: VirtualFile, checkTextControlInternalState: Boolean, block: (EditorImpl) -> Unit): EditorImpl {
        val project = solutionApiFacade.project
        frameworkLogger.info("Open editor with file: '${file.path}'")
        file.exists().shouldBeTrue("File '${file.path}' does not exist")
        // A lookup still open at this point fails setup, since it would interfere with what the
        // block does in the editor.
        LookupManager.getInstance(project).activeLookup.shouldBeNull("Active lookup on test setup detected")

        val editor: EditorImpl = openFileInEditor(project, file)
        editor.installGlobalDaemonWatcher()
        // Turned off so that saving this document does not strip trailing whitespace from the text
        // under test.
        editor.document.setStripTrailingSpacesEnabled(false)

        // Wait for all Rider caches to fill up to avoid cascade caches reports
        TestHost.getInstance(project.protocolHost.session).backendWaitForCaches("Waiting for caches before running editor block")
        // Committing makes the PSI match the document text before the consistency check and the
        // block run.
        PsiDocumentManager.getInstance(project).commitAllDocuments()
        // Wait for smartmode
        val dumbService = DumbService.getInstance(project)
        // Processes pending UI events until indexing finishes, rather than blocking the thread.
        pumpMessages { !dumbService.isDumb }
        editor.document.assertIsConsistent(project)

        block(editor)

        // Waits up to 5 seconds for any typing session from the block to end, so the checks below
        // see a settled document.
        editor.waitForTypingSessionTermination(Duration.ofSeconds(5), "before assertIsConsistent call", true)
        FrontendCompletionHost.getInstance(project).terminateCurrentCompletion(editor, "End of test")

        // If file was moved/renamed, document may not be consistent
        if (editor.virtualFile?.path?.toIOFile()?.exists() == true) {
            editor.document.assertIsConsistent(project)
            if (checkTextControlInternalState) {
                editor.checkTextControlInternalState(project)
            }
        }

        return editor
    }

    /**
     * Opens [file] in the editor and then runs [block] within action. With waiting for smartmode.
     * Optionally sets [sourceFile] content to the [file].
     *
     * The caret processor processes the text of [sourceFile] and applies its carets and selection
     * after it has been written to [file]
     */
    override fun withOpenedEditor(
        file: VirtualFile,
        sourceFile: File?,
        checkTextControlInternalState: Boolean,
        block: (EditorImpl) -> Unit
    ): EditorImpl {
        // Created outside the write so that the caret and selection positions it collects from the
        // source text are still available after the editor opens.
        val caretProcessor = CaretPositionsProcessor()
        if (sourceFile != null) {
            modifyEditorContent(project, file.path.toIOFile()) {
                sourceFile.exists().shouldBeTrue("Source file '${sourceFile.path}' does not exist")
                // The third argument converts line separators, so the content is loaded with
                // normalized line endings.
                val sourceContent = FileUtilRt.loadFile(sourceFile, "UTF-8", true)
                // Wait for daemon and caches before changing the document
                waitForDaemonAndCaches(project)

                // LoadTextUtil.write changes the file, so it must run inside a write action.
                application.runWriteAction {
                    // The text passed to this lambda is the output of processString, and that text
                    // is what gets written to the file.
                    caretProcessor.processString(sourceContent, it.path.toIOFile()) { fileContent ->
                        LoadTextUtil.write(project, it, it, fileContent, System.currentTimeMillis())
                        if (!ProtocolManager.isResharperBackendDisabled()) {
                            // Check that our events were sent on Backend side
                            waitBackendDocumentChange(project, listOf(it))
                        }
                    }
                }
            }
        }
        // This lambda becomes the block of the other overload, so that overload's consistency
        // checks run after everything below.
        return withOpenedEditor(file, checkTextControlInternalState) { editor ->
            val project = solutionApiFacade.project
            PreemptiveCompletionHost.getInstance(project).flushSessionQueue()

            // Assumes the editor has a virtual file; a null value throws here.
            waitBackendDocumentChange(project, listOf(editor.virtualFile!!))

            project.waitForExternalChangeProcessor()

            // Wait for daemon and caches before placing carets
            waitForDaemonAndCaches(project)

            // Carets and selection come from the positions the processor recorded, after the
            // daemon has settled.
            editor.setCarets(caretProcessor)
            editor.setSelection(caretProcessor)


            // The outer overload has already waited for smart mode, so the commit and the caller's
            // block run inside this smart-mode callback.
            DumbService.getInstance(project).runWhenSmart {
                frameworkLogger.info("runWhenSmart: before commitAllDocuments")
                PsiDocumentManager.getInstance(project).commitAllDocuments()
                frameworkLogger.info("runWhenSmart: after commitAllDocuments")

                block(editor)

                // Speculative patch-engine requests are awaited only when the patch engine is
                // enabled.
                if (isPatchEngineEnabled()) {
                    waitForPatchEngine("withOpenedEditor::awaitSpeculativeRequests")
                }

                // Waits for the backend to suspend, with a five-minute limit, while flushing
                // events.
                runBlockingWithFlushing("waitBackendSuspending", 5.toDuration(DurationUnit.MINUTES)) {
                    waitBackendSuspending(project, SyncImpulseArgs(true))
                }

                frameworkLogger.info("runWhenSmart: finish")
            }
        }
    }

    override fun dumpOpenedEditor(file: VirtualFile, sourceFile: File?, block: (EditorImpl) -> Unit): EditorImpl {
        // The internal text-control check is always enabled for dumps.
        val editor = withOpenedEditor(file, sourceFile, checkTextControlInternalState = true, block)
        // Gold comparison runs after withOpenedEditor returns, so it sees the final state after
        // the block and the checks.
        editor.document.assertDocumentControls()
        return editor
    }

    /**
     * Executes [action] with a classic editor facade
     */
    override fun withFacade(editor: EditorImpl, action: (editorFacade: EditorFacade) -> Unit) {
        // Wraps the given editor in a ClassicEditorFacade for the current project and passes it to
        // the action.
        val facade = ClassicEditorFacade(solutionApiFacade.project, editor, false)
        action(facade)
    }


    private fun Document.assertDocumentControls(forceFileName: String? = null) {
        val goldDir = testDataStorage.testCaseGoldDirectory
        val customGoldSuffixes = testDataStorage.customGoldSuffixes
        frameworkLogger.info("Start checking document controls for document")

        // forceFileName overrides the name; otherwise a document with no backing file fails the
        // assertion.
        val fileName = forceFileName ?: run { FileDocumentManager.getInstance().getFile(this)?.nameWithoutExtension }.shouldNotBeNull("Opened editor file is not defined")
        val editorGoldFile = goldDir.resolve(fileName)
        executeWithGold(editorGoldFile, customGoldSuffixes) { dumpOpenedDocument(it, project) }

        // The text-control dumps are compared only when checkTextControls was set in the
        // constructor, which it is by default.
        if (checkTextControls) {
            val textControlDumps = project.getTextControlsDumps()
            val ideaGoldFile = goldDir.resolve("${fileName}_idea")
            val resharperGoldFile = goldDir.resolve("${fileName}_resharper")
            executeWithGold(ideaGoldFile, customGoldSuffixes) { it.print(textControlDumps.idea) }
            executeWithGold(resharperGoldFile, customGoldSuffixes) { it.print(textControlDumps.resharper) }
        }
    }
}
