/*
 * Drives an IDE editor in tests the way a user would, then waits for the frontend and backend to
 * settle before the test checks anything. Typing, key presses, caret and selection changes are
 * routed through editor actions, and most of them first wait for the typing session to end. The
 * daemon waits block until the frontend or backend daemon state reaches UP_TO_DATE or HIDDEN. Dump
 * helpers render document text with <caret>, <selstart> and <selend> markers. The open helpers
 * resolve a name or path to a VirtualFile and hand it to EditorApiFacade, and the cleanup helpers
 * close editors and require the backend document model to be empty.
 */
package com.jetbrains.rider.test.scriptingApi

import com.intellij.codeInsight.completion.impl.CompletionServiceImpl
import com.intellij.codeInsight.editorActions.CompletionAutoPopupHandler
import com.intellij.codeInsight.lookup.LookupManager
import com.intellij.codeInsight.lookup.impl.LookupImpl
import com.intellij.codeInsight.template.TemplateManager
import com.intellij.codeInsight.template.impl.TemplateManagerImpl
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.editor.LogicalPosition
import com.intellij.openapi.editor.VisualPosition
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.fileEditor.ex.FileEditorManagerEx
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.util.lifetime
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.impl.PsiDocumentManagerImpl
import com.intellij.testFramework.TestModeFlags
import com.intellij.util.getApplication
import com.jetbrains.rd.ide.editor.EditorSynchronizerBase
import com.jetbrains.rd.ide.editor.toDebugString
import com.jetbrains.rd.ide.model.BackendDaemonStateEnum
import com.jetbrains.rd.ide.model.getDocumentsOperationModel
import com.jetbrains.rd.ide.model.RdDaemonModel
import com.jetbrains.rdclient.client.getFrontendProjectSession
import com.jetbrains.rdclient.completion.tryGetProtocolItem
import com.jetbrains.rdclient.daemon.DaemonKind
import com.jetbrains.rdclient.daemon.FrontendDaemonModel
import com.jetbrains.rdclient.daemon.FrontendMarkupContributor
import com.jetbrains.rdclient.daemon.components.FrontendDaemonHost
import com.jetbrains.rdclient.daemon.components.FrontendMarkupHost
import com.jetbrains.rdclient.daemon.components.getBackendDaemon
import com.jetbrains.rdclient.document.editorSynchronizer
import com.jetbrains.rdclient.document.textControlId
import com.jetbrains.rdclient.editors.FrontendTextControlHost
import com.jetbrains.rdclient.patches.isPatchEngineEnabled
import com.jetbrains.rdclient.services.IdeBackend
import com.jetbrains.rdclient.testFramework.getFrameworkLogger
import com.jetbrains.rdclient.testFramework.waitLookupItems
import com.jetbrains.rdclient.util.idea.pumpMessages
import com.jetbrains.rdclient.util.idea.toVirtualFile
import com.jetbrains.rdclient.util.idea.waitAndPump
import com.jetbrains.rider.completion.RiderLookupAsyncPresenter
import com.jetbrains.rider.completion.isTypingSessionCompletionEnabled
import com.jetbrains.rider.completion.patchEngine.RiderPatchEngineItemPresenter
import com.jetbrains.rider.editorActions.FrontendTypedHandler
import com.jetbrains.rider.editorActions.RiderPatchEngineProtocolItem
import com.jetbrains.rider.inTests.TestHost
import com.jetbrains.rider.protocol.getProtocolHost
import com.jetbrains.rider.services.RiderDefaultBackend
import com.jetbrains.rider.test.waitForPatchEngine
import com.jetbrains.rider.test.waitForTypingSessionTermination
import com.jetbrains.rider.test.waitForTypingSessionTerminationSuspending
import com.jetbrains.rider.test.asserts.shouldNotBeNull
import com.jetbrains.rider.test.caret.CaretPositionsProcessor
import com.jetbrains.rider.test.facades.editor.EditorApiFacade
import com.jetbrains.rider.test.facades.editor.EditorFacade
import com.jetbrains.rider.test.facades.solution.SolutionApiFacade
import com.jetbrains.rider.test.framework.flushQueues
import com.jetbrains.rider.test.framework.waitBackend
import com.jetbrains.rider.test.framework.testData.TestDataStorage
import com.jetbrains.rider.test.framework.frameworkLogger as frameworkLoggerBase

import java.awt.Dimension
import java.awt.Point
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import java.time.Duration

import kotlinx.coroutines.time.delay

import kotlin.test.fail

/**
 * True when a backend markup contributor is registered for this editor's document; project!!
 * throws for an editor without a project.
 */
val Editor.hasBackendMarkup
  get() = FrontendMarkupHost.getMarkupContributor(project!!, document) != null

/**
 * Throws on the !! when no contributor exists, so check hasBackendMarkup first when that is
 * possible.
 */
val Editor.markupContributor: FrontendMarkupContributor
  get() = FrontendMarkupHost.getMarkupContributor(project!!, document)!!

/**
 * The backend daemon model is reached through the markup contributor's adapter, so it has the same
 * precondition as markupContributor.
 */
val Editor.backendDaemon: RdDaemonModel
  get() = markupContributor.markupAdapter.daemonModel

/**
 * Throws on the !! when no frontend daemon model exists for this document.
 */
val Editor.frontendDaemon: FrontendDaemonModel
  get() = FrontendDaemonHost.getFrontendDaemonModel(project!!, document)!!

/**
 * Waits for the frontend daemon and then the backend daemon, each only if kind involves it. The
 * timeout applies to each wait separately, so a kind involving both can block for up to twice the
 * timeout.
 */
fun Editor.waitForDaemon_Internal(timeout: Duration = Duration.ofMinutes(2),
                                  alwaysThrowExceptionOnTimeout: Boolean = true,
                                  kind: DaemonKind = DaemonKind.Backend) {
  getFrameworkLogger().debug("Start waiting for daemon on file ${textControlId?.toDebugString()}")

  // The frontend is checked before the backend; either state UP_TO_DATE or HIDDEN ends its wait.
  if (kind.isFrontendInvolved) {
    getFrameworkLogger().debug("Wait for frontend daemon...")
    frontendDaemon.state.syncWaitUntilAnyOf(
      setOf(BackendDaemonStateEnum.UP_TO_DATE, BackendDaemonStateEnum.HIDDEN),
      timeout,
      alwaysThrowExceptionOnTimeout,
      200,
    )
  }
  if (kind.isBackendInvolved) {
    getFrameworkLogger().debug("Wait for backend daemon...")
    getBackendDaemon(this).state.syncWaitUntilAnyOf(
      setOf(BackendDaemonStateEnum.UP_TO_DATE, BackendDaemonStateEnum.HIDDEN),
      timeout,
      alwaysThrowExceptionOnTimeout,
      200,
    )
  }
  getFrameworkLogger().debug("waitForDaemon completed!")
}

/**
 * Waits for one exact backend state and ignores the frontend daemon entirely.
 */
fun Editor.waitForDaemon_Internal(timeout: Duration = Duration.ofMinutes(2),
                                  alwaysThrowExceptionOnTimeout: Boolean = true,
                                  state: BackendDaemonStateEnum) {
  getBackendDaemon(this).state.syncWaitUntil(state, timeout, alwaysThrowExceptionOnTimeout, 200)
}

/**
 * If the backend already reports UP_TO_DATE, this first waits up to invalidationTimeout for the
 * state to change, so a stale UP_TO_DATE from before a recent edit is not taken as the result. If
 * no change is seen, it returns without waiting for completion. Any other starting state goes
 * straight to the full wait.
 */
fun Editor.waitForNextDaemon(
  invalidationTimeout: Duration = Duration.ofSeconds(1L),
  completionTimeout: Duration = Duration.ofMinutes(2),
  alwaysThrowExceptionOnTimeout: Boolean = true,
  kind: DaemonKind = DaemonKind.Backend
) {
  val invalidated = if (getBackendDaemon(this).state.valueOrNull == BackendDaemonStateEnum.UP_TO_DATE) {
    // The false keeps this short wait from failing the test; its Boolean result decides whether
    // the completion wait runs.
    getBackendDaemon(this).state.syncWaitUntilChanged(invalidationTimeout, false)
  } else {
    true
  }
  if (invalidated) {
    this.waitForDaemon(completionTimeout, alwaysThrowExceptionOnTimeout, kind)
  }
}

/**
 * Lets pending typing work finish first, so the daemon is not waited on while edits are still
 * queued.
 */
fun Editor.waitForDaemon(timeout: Duration = Duration.ofMinutes(2),
                         alwaysThrowExceptionOnTimeout: Boolean = true,
                         kind: DaemonKind = DaemonKind.Backend) {
  this.waitForTypingSession()
  this.waitForDaemon_Internal(timeout, alwaysThrowExceptionOnTimeout, kind)
}

/**
 * Same ordering as the kind-based overload, but it waits for the exact backend state given.
 */
fun Editor.waitForDaemon(timeout: Duration = Duration.ofMinutes(2),
                         alwaysThrowExceptionOnTimeout: Boolean = true,
                         state: BackendDaemonStateEnum) {
  this.waitForTypingSession()
  this.waitForDaemon_Internal(timeout, alwaysThrowExceptionOnTimeout, state)
}

/**
 * Acts only on the dispatch thread and returns at once elsewhere. With the patch engine on it
 * waits for that engine; otherwise it waits up to 5 seconds for the typing session to terminate.
 */
private fun Editor.waitForTypingSession() {
  if (!ApplicationManager.getApplication().isDispatchThread()) return
  if (isPatchEngineEnabled()) {
    waitForPatchEngine("waitForTypingSession")
  }
  else {
    getFrameworkLogger().debug("Wait for typing session termination...")
    this.waitForTypingSessionTermination(Duration.ofSeconds(5), "before waitForDaemon", true)
  }
}

/**
 * Types one character at a time, pumping EDT messages for latency after each one. It waits for the
 * typing session after a character that the typed handler treats as a writable typing assist, when
 * preserveAutoPopup is set, or after a character that commits an open lookup.
 */
fun EditorImpl.typeWithLatency(string: CharSequence,
                               latency: Duration = Duration.ofMillis(1L),
                               preserveAutoPopup: Boolean = true) {
  frameworkLoggerBase.info("Type with latency (${latency.toMillis()} ms): '$string'")
  val handler = tryGetTypedHandler()
  for (i in string.indices) {
    val char = string[i]
    // Computed before typing, because typing the character may itself commit or close the lookup.
    val inserted = LookupManager.getActiveLookup(this) != null && char in autoInsertChars
    this.type(char.toString())
    if ((preserveAutoPopup && handler?.isWritableTypingAssist(this, char) == true) || inserted) {
      this.waitForTypingSessionTermination(Duration.ofSeconds(5),
                                           if (inserted) "auto insert on '$char'" else "type writable '$char'",
                                           true)
    }
    // Pumping keeps queued EDT events and protocol responses flowing between keystrokes.
    pumpMessages(latency)
  }
}

/**
 * Same loop as typeWithLatency, but it uses the suspending typing-session wait and a coroutine
 * delay instead of pumping messages.
 */
suspend fun EditorImpl.typeWithLatencySuspending(string: CharSequence,
                                                 latency: Duration = Duration.ofMillis(1L),
                                                 preserveAutoPopup: Boolean = true) {
  frameworkLoggerBase.info("Type with latency (${latency.toMillis()} ms): '$string'")
  val handler = tryGetTypedHandler()
  for (i in string.indices) {
    val char = string[i]
    val inserted = LookupManager.getActiveLookup(this) != null && char in autoInsertChars
    this.type(char.toString())
    if ((preserveAutoPopup && handler?.isWritableTypingAssist(this, char) == true) || inserted) {
      this.waitForTypingSessionTerminationSuspending(Duration.ofSeconds(5),
                                                     if (inserted) "auto insert on '$char'" else "type writable '$char'",
                                                     true)
    }
    delay(latency)
  }
}

/**
 * Returns null for an editor without a project. The cast throws if the IdeBackend instance is not
 * a RiderDefaultBackend.
 */
private fun EditorImpl.tryGetTypedHandler(): FrontendTypedHandler? {
  return (IdeBackend.getInstance(this.project ?: return null) as RiderDefaultBackend).getTypedHandler(this) }

/**
 * Characters that are treated as committing the selected item while a lookup is active, for
 * example '.' after a completion popup.
 */
private const val autoInsertChars = ".,;=:("

/**
 * Resets editor state between tests in a fixed order. It waits up to 60 s for the daemon and
 * caches, flushes the protocol queues, and closes all editors. It then commits, clears any
 * uncommitted documents, pumps 10 ms, and disposes a completion that is still running.
 */
fun waitForDaemonCloseAllOpenEditors(project: Project) {
  frameworkLoggerBase.info("waitForDaemonCloseAllOpenEditors")

  waitForDaemonAndCaches(project, Duration.ofSeconds(60))

  flushQueues(project.getProtocolHost())

  // The testing autopopup flag is set only for the duration of the close.
  TestModeFlags.runWithFlag(CompletionAutoPopupHandler.ourTestingAutopopup, true) {
    closeAllOpenedEditors(project)
  }

  frameworkLoggerBase.info("waitForDaemonCloseAllOpenEditors: before commitAllDocuments")
  // Committing happens after the editors are closed, so edits made by closing are included.
  PsiDocumentManager.getInstance(project).commitAllDocuments()
  frameworkLoggerBase.info("waitForDaemonCloseAllOpenEditors: after commitAllDocuments")

  (PsiDocumentManager.getInstance(project) as PsiDocumentManagerImpl).clearUncommittedDocuments()

  pumpMessages(Duration.ofMillis(10))

  // A completion that survives the editor close is disposed only when it implements Disposable.
  val currentCompletion = CompletionServiceImpl.getCompletionService().currentCompletion
  if (currentCompletion is Disposable) {
    Disposer.dispose(currentCompletion)
  }
}

/**
 * Closes the platform file editors, then releases any remaining frontend editors. It then requires
 * the backend documents model to be empty, throwing IllegalArgumentException that lists the first
 * element of each entry still alive.
 */
fun closeAllOpenedEditors(project: Project) {
  FileEditorManagerEx.getInstanceEx(project).closeAllFiles()

  closeFrontendEditors(project)
  val documents = IdeBackend.getInstance(project).protocol.getDocumentsOperationModel().documents.toList()
  require(documents.isEmpty()) { "Still alive entities: \n" + documents.joinToString("\n") { it.first.toString() } }
}

/**
 * Synchronously refreshes the given files, recursively, and the whole local file system first when
 * forceRefreshAll is set. It then waits for the backend, flushes its queues and waits for its
 * caches, so the backend has seen the disk change before the call returns.
 */
fun waitBackendDocumentChange(project: Project, filesToRefresh: List<VirtualFile>, forceRefreshAll: Boolean = false) {
  val testHost = TestHost.getInstance(project.getProtocolHost().session)
  if (forceRefreshAll) LocalFileSystem.getInstance().refresh(false)
  LocalFileSystem.getInstance().refreshFiles(filesToRefresh, false, true, null)
  waitBackend(project.getProtocolHost())
  testHost.flushQueueFromTests("Wait for processing backend queues")
  testHost.backendWaitForCaches("Wait for updated document caches to be updated")
}

/**
 * [modifyAction] gets the virtual file of [file] as its parameter and should make the necessary changes to it.
 * All documents are saved before it's called.
 * */
fun modifyEditorContent(project: Project, file: File, modifyAction: (VirtualFile) -> Unit) {
  // The block returns the changed file as an array. shouldNotBeNull fails when the file is not
  // found in the VFS.
  changeFileSystem2(project) {
    getApplication().saveAll()
    modifyAction(file.toVirtualFile().shouldNotBeNull())
    return@changeFileSystem2 arrayOf(file)
  }
}

/**
 * Takes a snapshot of the frontend editors before releasing them and skips any that are already
 * disposed.
 */
fun closeFrontendEditors(project: Project) {
  val frontendHost = FrontendTextControlHost.getInstance(getFrontendProjectSession(project).appSession)
  frontendHost.editors
    .toSet()
    .forEach { if (!it.isDisposed) EditorFactory.getInstance().releaseEditor(it) }
}

/**
 * Moves the caret to offset, then types there through the normal typing path.
 */
private fun EditorImpl.type(string: String, offset: Int) {
  this.caretModel.moveToOffset(offset)
  this.type(string)
}

/**
 * Selects the whole document and presses Backspace; on an empty document the selection is 0..0.
 */
fun EditorImpl.deleteAllText() = this.delete(0, document.textLength)
/**
 * The caret is moved to startOffset first, then the range is selected, so Backspace removes
 * exactly that range.
 */
fun EditorImpl.delete(startOffset: Int, endOffset: Int) {
  this.caretModel.moveToOffset(startOffset)
  this.selectionModel.setSelection(startOffset, endOffset)
  this.pressBackspace()
}

// Caret and keyboard movement
fun EditorImpl.pressBackspace(repeat : Int = 1) = this.callAction("EditorBackSpace", repeat)
fun EditorImpl.pressEscape() = this.callAction("EditorEscape")
/**
 * Each key helper runs the named platform editor action through callAction, passing repeat on
 * where the helper takes it.
 */
fun EditorImpl.pressTab(repeat : Int = 1) = this.callAction("EditorTab", repeat)
fun EditorImpl.pressEnter(repeat : Int = 1) = this.callAction("EditorEnter", repeat)
fun EditorImpl.pressUpArrow(repeat : Int = 1) = this.callAction("EditorUp", repeat)
fun EditorImpl.pressDownArrow(repeat : Int = 1) = this.callAction("EditorDown", repeat)
fun EditorImpl.pressLeftArrow(repeat : Int = 1) = this.callAction("EditorLeft", repeat)
fun EditorImpl.pressRightArrow(repeat : Int = 1) = this.callAction("EditorRight", repeat)
fun EditorImpl.pressDelete(repeat : Int = 1) = this.callAction("EditorDelete", repeat)

/**
 * Goes through type rather than an action, so typed handlers and typing assists run for the space.
 */
fun EditorImpl.pressWhitespace() {
  this.type(" ")
}

/**
 * Moves focus to the next field of the active live template.
 */
fun EditorImpl.nextTemplateVariable() {
  this.callAction("NextTemplateVariable")
}

/**
 * Waits for typing first, then reshapes the viewport around the target line before moving the
 * caret. This way the caret lands inside the visible area that the synchronizer reports.
 */
fun Editor.moveToOffset(offset: Int) {
  this.waitForTypingSessionTermination(Duration.ofSeconds(5), "before moveToOffset", true)
  updateViewportAfterCaretMove(this.offsetToLogicalPosition(offset).line)
  this.caretModel.moveToOffset(offset)
}

/**
 * The caret is placed at endOffset before the selection is set, so it sits at the selection's end.
 */
fun Editor.setSelection(startOffset: Int, endOffset: Int) {
  this.waitForTypingSessionTermination(Duration.ofSeconds(5), "before setSelection", true)
  this.caretModel.moveToOffset(endOffset)
  this.selectionModel.setSelection(startOffset, endOffset)

}

/**
 * Adds carets on top of the existing ones; the current carets are not cleared.
 */
fun EditorImpl.addCaret(vararg positions : VisualPosition) {
  this.waitForTypingSessionTermination(Duration.ofSeconds(5), "before addCaret", true)

  for(pos in positions) {
    this.caretModel.addCaret(pos)
  }
}

/**
 * Converts each offset to a visual position and delegates to the other overload, which waits for
 * the typing session again.
 */
fun EditorImpl.addCaret(vararg offsets : Int) {
  this.waitForTypingSessionTermination(Duration.ofSeconds(5), "before addCaret", true)

  for(o in offsets) addCaret(this.offsetToVisualPosition(o))
}

/**
 * Moves the primary caret through each offset in turn, so only the last one remains and no carets
 * are added.
 */
fun Editor.moveToOffsets(vararg offsets : Int) {
  this.waitForTypingSessionTermination(Duration.ofSeconds(5), "before setSelection", true)
  for(o in offsets) {
    this.caretModel.moveToOffset(o)
  }
}

/**
 * The cast throws for any editor that is not an EditorImpl. The window ends at lineCount rather
 * than lineCount - 1.
 */
fun Editor.updateViewportAfterCaretMove(line: Int) {
    this as EditorImpl

    // the visible area covers up to 16 lines around the caret line, cut to the document bounds
    val startLogicalPosition = LogicalPosition((line - 16).coerceAtLeast(0), 0)
    val endLogicalPosition = LogicalPosition((line + 16).coerceAtMost(document.lineCount), 0)

    scrollPane.viewport.setSize(1000, lineHeight * (endLogicalPosition.line - startLogicalPosition.line))
    scrollPane.viewport.setViewPosition(Point(0, lineHeight * (line - startLogicalPosition.line)))
    // The extent uses the editor's preferred height. Afterwards, the changed visible area is
    // flushed when the synchronizer is an EditorSynchronizerBase.
    scrollPane.viewport.setExtentSize(Dimension(1000, preferredHeight))
    (editorSynchronizer as? EditorSynchronizerBase)?.flushVisibleAreaChangesQueue()
}

/**
 * Waits for typing, then prints the text with markers when asked. Carets are sorted by selection
 * start, and the text from the previous end up to each caret is printed. A selection is wrapped in
 * <selstart>/<selend> without a caret marker; a caret without a selection gets <caret>.
 */
fun dumpDocument(stream: PrintStream, editor : Editor, dumpCaretAndSelection: Boolean, timeout : Duration = Duration.ofSeconds(5)) {
  editor.waitForTypingSessionTermination(timeout, "before dumpDocument", true)

  val text = editor.document.text

  if (dumpCaretAndSelection) {
    var offset = 0

    for (caret in editor.caretModel.allCarets.sortedBy { it.selectionStart }) {
      if (caret.hasSelection()) {
        stream.print(text.substring(offset, caret.selectionStart))
        stream.print("<selstart>")
        stream.print(text.substring(caret.selectionStart, caret.selectionEnd))
        stream.print("<selend>")
      }
      else {
        stream.print(text.substring(offset, caret.offset))
        stream.print("<caret>")
      }
      // For a caret without a selection, selectionEnd equals its offset. So "abcdef" with a caret
      // at 2 and a selection 3..5 prints "ab<caret>c<selstart>de<selend>f".
      offset = caret.selectionEnd
    }

    stream.print(text.substring(offset))
  }
  else{
    stream.print(text)
  }
}

/**
 * Collects dumpDocument output in memory with the default 5 s typing timeout, decoded with the
 * platform default charset.
 */
fun Editor.dump(dumpCaretAndSelection: Boolean) :String
{
  val bos = ByteArrayOutputStream()
  val stream = PrintStream(bos)

  dumpDocument(stream, this, dumpCaretAndSelection)

  return bos.toString()
}

/**
 * Always includes the caret and selection markers.
 */
fun EditorFacade.dumpDocument():String {
  return this.editorImpl.dump(true)
}

/**
 * Prints a separator line, the description, the marked-up document and a blank line.
 */
fun PrintStream.dump(description: String, editor: EditorFacade) {
  println("**********************************************************")
  println("$description:")
  println(editor.dumpDocument())
  println()
}

/**
 * Fails the test if the file is absent on disk. refreshAndFind lets the VFS pick up files created
 * after the last refresh, and the !! throws if it still cannot find the file.
 */
fun relativePathToVirtualFile(relativePath: String, tempTestDirectory: File): VirtualFile {
  val file = tempTestDirectory.resolve(relativePath)
  if (!file.exists()) fail("File '$file' does not exist")
  return LocalFileSystem.getInstance().refreshAndFindFileByIoFile(file)!!
}

/**
 * Absolute paths are looked up directly, with a refresh. A path containing a separator resolves
 * against tempTestDirectory. A bare name searches the whole tree: no match fails, one match is
 * used, and several matches log a warning and fall back to baseFile/name.
 */
fun getVirtualFileFromPath(nameOrRelativeOrAbsolutePath: String, tempTestDirectory: File? = null): VirtualFile {
  val file = File(nameOrRelativeOrAbsolutePath)
  val foundVirtualFile = if (file.isAbsolute)
    VfsUtil.findFileByIoFile(file, true)
  else {
    // Any non-absolute path requires tempTestDirectory; null fails here.
    val baseFile = tempTestDirectory.shouldNotBeNull("Base path to 'tempTestDirectory' is not specified")
    val hasSeparator = nameOrRelativeOrAbsolutePath.contains("/") || nameOrRelativeOrAbsolutePath.contains("\\")
    if (!hasSeparator) {
      val filesWithExpectedName = baseFile.walk().filter { it.name == nameOrRelativeOrAbsolutePath && it.isFile }
      when {
        filesWithExpectedName.count() == 0 -> fail("File $nameOrRelativeOrAbsolutePath is not found in $baseFile")
        filesWithExpectedName.count() == 1 -> VfsUtil.findFileByIoFile(filesWithExpectedName.single(), true)
        // For example, "Program.cs" present in both A/ and B/ resolves to baseFile/Program.cs,
        // which fails if no such file exists at the top level.
        filesWithExpectedName.count() > 1 -> {
          frameworkLoggerBase.warn("There are more than one $nameOrRelativeOrAbsolutePath in $baseFile. Maybe you need to specify relative path.")
          relativePathToVirtualFile(nameOrRelativeOrAbsolutePath, baseFile)
        }
        else -> fail("Unexpected error")
      }
    }
    else {
      relativePathToVirtualFile(nameOrRelativeOrAbsolutePath, baseFile)
    }
  }
  // Covers an absolute path that the VFS cannot find, which otherwise reaches here as null.
  return foundVirtualFile.shouldNotBeNull("Cannot find relative or absolute path to a file: '$nameOrRelativeOrAbsolutePath'")
}

/**
 * Relative names resolve against the active solution directory before the editor is opened.
 */
fun withOpenedEditor(
  testDataStorage: TestDataStorage,
  solutionApiFacade: SolutionApiFacade,
  editorApiFacade: EditorApiFacade,
  nameOrRelativeOrAbsolutePath: String,
  sourceFileName: String? = null,
  checkTextControlInternalState: Boolean = true,
  block: (EditorImpl) -> Unit
): EditorImpl {
  val virtualFile = getVirtualFileFromPath(nameOrRelativeOrAbsolutePath, solutionApiFacade.activeSolutionDirectory)
  return withOpenedEditor(testDataStorage, editorApiFacade, virtualFile, sourceFileName, checkTextControlInternalState, block)
}

/**
 * A null sourceFileName passes no source file; otherwise the name resolves inside the test case
 * source directory.
 */
fun withOpenedEditor(
  testDataStorage: TestDataStorage,
  editorApiFacade: EditorApiFacade,
  virtualFile: VirtualFile,
  sourceFileName: String? = null,
  checkTextControlInternalState: Boolean = true,
  block: (EditorImpl) -> Unit
): EditorImpl {
  val sourceFile = sourceFileName?.let { File(testDataStorage.testCaseSourceDirectory, it) }

  return editorApiFacade.withOpenedEditor(virtualFile, sourceFile, checkTextControlInternalState, block)
}

/**
 * Wraps the opened EditorImpl in an EditorFacade for block, using the default internal-state
 * check.
 */
fun withOpenedEditorFacade(
  testDataStorage: TestDataStorage,
  solutionApiFacade: SolutionApiFacade,
  editorApiFacade: EditorApiFacade,
  nameOrRelativeOrAbsolutePath: String,
  sourceFileName: String? = null,
  block: (EditorFacade) -> Unit
) {
  withOpenedEditor(testDataStorage, solutionApiFacade, editorApiFacade, nameOrRelativeOrAbsolutePath, sourceFileName) {
    editorApiFacade.withFacade(it, block)
  }
}

/**
 * Uses "Program.cs" as both the file to open and the source file name.
 */
fun withOpenedEditorFacadeProgramCs(
  testDataStorage: TestDataStorage,
  solutionApiFacade: SolutionApiFacade,
  editorApiFacade: EditorApiFacade,
  block: (EditorFacade) -> Unit
) {
  withOpenedEditorFacade(testDataStorage, solutionApiFacade, editorApiFacade, "Program.cs", "Program.cs", block)
}

/**
 * Uses the same path and source resolution as withOpenedEditor, but delegates to the facade's
 * dumpOpenedEditor.
 */
fun dumpOpenedEditor(
  testDataStorage: TestDataStorage,
  solutionApiFacade: SolutionApiFacade,
  editorApiFacade: EditorApiFacade,
  nameOrRelativeOrAbsolutePath: String,
  sourceFileName: String? = null,
  block: (EditorImpl) -> Unit
): EditorImpl {
  val virtualFile = getVirtualFileFromPath(nameOrRelativeOrAbsolutePath, solutionApiFacade.activeSolutionDirectory)
  val sourceFile = sourceFileName?.let { File(testDataStorage.testCaseSourceDirectory, it) }
  return editorApiFacade.dumpOpenedEditor(virtualFile, sourceFile, block)
}

/**
 * textSource is passed as the source file name.
 */
fun dumpOpenedEditorFacade(
  testDataStorage: TestDataStorage,
  solutionApiFacade: SolutionApiFacade,
  editorApiFacade: EditorApiFacade,
  nameOrRelativeOrAbsolutePath: String,
  textSource: String? = null,
  block: (EditorFacade) -> Unit
) {
  dumpOpenedEditor(testDataStorage, solutionApiFacade, editorApiFacade, nameOrRelativeOrAbsolutePath, textSource) {
    editorApiFacade.withFacade(it, block)
  }
}

/**
 * Uses "Program.cs" as both the target and the source.
 */
fun dumpOpenedEditorProgramCs(
  testDataStorage: TestDataStorage,
  solutionApiFacade: SolutionApiFacade,
  editorApiFacade: EditorApiFacade,
  block: (EditorFacade) -> Unit
) {
  dumpOpenedEditorFacade(testDataStorage, solutionApiFacade, editorApiFacade, "Program.cs", "Program.cs", block)
}

/**
 * Does nothing without positions. The primary caret goes to the first offset, and when there are
 * several, every offset, including the first, is passed to addCaret. For example, [3, 10, 20]
 * moves to 3, then adds 3, 10 and 20.
 */
fun EditorImpl.setCarets(caretProcessor: CaretPositionsProcessor) {
  if (caretProcessor.caretPositions.isEmpty()) return

  val positions = caretProcessor.caretPositions.map { it.offset }.toIntArray()
  this.moveToOffset(positions.first())
  if (positions.size > 1) this.addCaret(*positions)
  frameworkLoggerBase.info("Add carets: [${positions.joinToString()}]. Set caret to position: [${positions.first()}]")
}

/**
 * Requires both selectionStart and selectionEnd; if either is null, nothing is selected.
 */
fun EditorImpl.setSelection(caretProcessor: CaretPositionsProcessor) {
  val start = caretProcessor.selectionStart ?: return
  val end = caretProcessor.selectionEnd ?: return

  this.setSelection(start.offset, end.offset)
  frameworkLoggerBase.info("Set selection between offsets: [${start.offset} - ${end.offset}]")
}

/**
 * Waits for lookup items, then asks the active presenter to update the presentation of protocol
 * items that request it. Once the update completes, every active item is scheduled for re-render,
 * and the call blocks up to 15 s until all display names are filled. The cast throws if no lookup
 * is active.
 */
fun EditorImpl.waitLookupItemsWithFullPresentation() {
  waitLookupItems(this)
  val lookup = LookupManager.getActiveLookup(this) as LookupImpl
  val activeItems = lookup.items
  // Items without a protocol item are dropped; only those whose shouldRequestUpdate is true are
  // kept.
  val itemsToUpdate = activeItems.map { it to it.tryGetProtocolItem() }.mapNotNull { it.second }.filter { it.shouldRequestUpdate() }
  if (isTypingSessionCompletionEnabled()) {
    RiderLookupAsyncPresenter.getInstance(this.project!!).updatePresentation(itemsToUpdate, lookup) { activeItems.forEach { item -> lookup.scheduleItemUpdate(item) } }
  }
  else {
    // The patch engine presenter receives only RiderPatchEngineProtocolItem instances.
    this.project!!.service<RiderPatchEngineItemPresenter>().updatePresentation(itemsToUpdate.filterIsInstance<RiderPatchEngineProtocolItem>(), lookup) { activeItems.forEach { item -> lookup.scheduleItemUpdate(item) } }
  }
  // Satisfied only once every protocol item has a displayName.
  val predicate = { getLookupItems().mapNotNull { it.tryGetProtocolItem() }.all { it.displayName != null } }
  frameworkLoggerBase.info("Start waiting for lookup items full presentation")
  // The wait is tied to the project lifetime.
  waitAndPump(this.project!!.lifetime, predicate, Duration.ofSeconds(15)) { "Waiting for fetch all items full presentations" }
  frameworkLoggerBase.info("Items full presentation fetched")
}

/**
 * With the patch engine on, this returns at once; otherwise it pumps up to 10 s until a template
 * is active in this editor.
 */
fun EditorImpl.waitForActiveTemplate() {
  if (isPatchEngineEnabled()) return
  val predicate = { TemplateManager.getInstance(project).getActiveTemplate(this) != null }
  waitAndPump(Duration.ofSeconds(10), predicate)
}

/**
 * Returns at once with the patch engine on; otherwise it waits up to 10 s until the active
 * template focuses the given variable number.
 */
fun EditorImpl.waitForTemplateVariable(focusedVariableNumber: Int) {
  if (isPatchEngineEnabled()) return
  val predicate = {
    val templateState = TemplateManagerImpl.getTemplateState(this)
    templateState != null && templateState.currentVariableNumber == focusedVariableNumber
  }
  waitAndPump(Duration.ofSeconds(10), predicate)
}
