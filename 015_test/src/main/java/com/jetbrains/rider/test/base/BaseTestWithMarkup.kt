package com.jetbrains.rider.test.base

import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.editor.markup.RangeHighlighter
import com.jetbrains.rdclient.daemon.FrontendMarkupContributor
import com.jetbrains.rider.test.facades.TestApiScopes
import com.jetbrains.rider.test.facades.editor.EditorApiFacade
import com.jetbrains.rider.test.facades.editor.RiderEditorApiFacade
import com.jetbrains.rider.test.framework.executeWithGold
import com.jetbrains.rider.test.scriptingApi.dumpHighlightersTree
import com.jetbrains.rider.test.scriptingApi.getMarkupAdapter
import com.jetbrains.rider.test.scriptingApi.getVirtualFileFromPath
import java.io.File
import java.io.PrintStream

/**
 * A solution test that checks the backend markup of an open editor against the test's gold file: the
 * block runs on the opened editor and writes its dumps into the gold output.
 */
abstract class BaseTestWithMarkup : PerTestSolutionTestBase(), TestApiScopes.Editor {
  override val editorApiFacade: EditorApiFacade by lazy { RiderEditorApiFacade(solutionApiFacade, testDataStorage) }

  private var goldStream: PrintStream? = null
  private var markupEditor: EditorImpl? = null

  /** The markup adapter of the editor doTestWithMarkupModel opened. */
  protected val markupAdapter: FrontendMarkupContributor.MarkupAdapter
    get() = (markupEditor ?: error("markupAdapter is read outside doTestWithMarkupModel")).getMarkupAdapter()

  /** Dumps this editor's highlighters that pass [filter] into the gold output. */
  protected fun EditorImpl.dumpHighlightersTree(filter: (RangeHighlighter) -> Boolean, printer: (RangeHighlighter) -> String) =
    dumpHighlightersTree(filter, printer, goldStream ?: error("dumpHighlightersTree is called outside doTestWithMarkupModel"))

  /**
   * Opens [testFilePath] (relative to the folder the solution folder was copied to, or absolute), with the text of [sourceFile] from
   * the test case's source folder when given, runs [block] on the editor and compares what it dumped with
   * the test's gold file.
   */
  protected fun doTestWithMarkupModel(sourceFile: String? = null, testFilePath: String = "$activeSolution/Program.cs", goldFile: File = testGoldFile,
                                      block: EditorImpl.() -> Unit) {
    val file = getVirtualFileFromPath(testFilePath, activeSolutionDirectory.parentFile)
    executeWithGold(goldFile) { stream ->
      goldStream = stream
      try {
        withOpenedEditor(file, sourceFile?.let { File(testCaseSourceDirectory, it) }) { markupEditor = it; it.block() }
      }
      finally {
        goldStream = null
        markupEditor = null
      }
    }
  }
}
