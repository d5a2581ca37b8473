// Part 2 bridge: scriptingApi/ScriptingAPI_Editor_Base.kt and ScriptingAPI_Actions_Base.kt (which declare
// these) need the editor, completion, daemon and action-system stand-ins and are not in the build yet.
// Delete this file when they come in.
package com.jetbrains.rider.test.scriptingApi

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.rider.inTests.TestHost
import com.jetbrains.rider.protocol.getProtocolHost
import com.jetbrains.rider.test.framework.waitBackend

/** As in ScriptingAPI_Editor_Base.kt. */
fun waitBackendDocumentChange(project: Project, filesToRefresh: List<VirtualFile>, forceRefreshAll: Boolean = false) {
  val testHost = TestHost.getInstance(project.getProtocolHost().session)
  if (forceRefreshAll) LocalFileSystem.getInstance().refresh(false)
  LocalFileSystem.getInstance().refreshFiles(filesToRefresh, false, true, null)
  waitBackend(project.getProtocolHost())
  testHost.flushQueueFromTests("Wait for processing backend queues")
  testHost.backendWaitForCaches("Wait for updated document caches to be updated")
}

/** Declared in ScriptingAPI_Actions_Base.kt, which is out: fails plainly until that file comes in. */
fun executeAction(actionId: String, dataContext: DataContext) {
  throw UnsupportedOperationException("executeAction('$actionId'): ScriptingAPI_Actions_Base.kt is not in the build yet")
}

/**
 * Stands for ScriptingAPI_Editor_Base.kt's waitForDaemonCloseAllOpenEditors (out): waits for the
 * backend caches, flushes the protocol, closes the open editors and commits the documents, without
 * the daemon and completion steps that need the editor stand-ins.
 */
fun waitForDaemonCloseAllOpenEditors(project: Project) {
  com.jetbrains.rider.test.framework.frameworkLogger.info("waitForDaemonCloseAllOpenEditors")
  TestHost.getInstance(project.getProtocolHost().session).backendWaitForCaches("waitForAllAnalysisFinished")
  com.jetbrains.rider.test.framework.flushQueues(project.getProtocolHost())
  com.intellij.openapi.fileEditor.FileEditorManager.getInstance(project).closeAllFiles()
  com.intellij.psi.PsiDocumentManager.getInstance(project).commitAllDocuments()
}
