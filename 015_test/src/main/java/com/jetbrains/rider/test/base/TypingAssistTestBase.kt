package com.jetbrains.rider.test.base

import com.intellij.openapi.editor.impl.EditorImpl
import com.jetbrains.rider.test.facades.TestApiScopes
import com.jetbrains.rider.test.facades.editor.EditorApiFacade
import com.jetbrains.rider.test.facades.editor.RiderEditorApiFacade

/**
 * A solution test that types into opened editors through the framework's editor facade (typing assists,
 * parameter info): files are opened by path, optionally with a text from the test case's source folder.
 */
abstract class TypingAssistTestBase : PerTestSolutionTestBase(), TestApiScopes.Editor {
  override val editorApiFacade: EditorApiFacade by lazy { RiderEditorApiFacade(solutionApiFacade, testDataStorage) }

  /**
   * Opens [relativeOrAbsolutePath] (a bare name is looked for anywhere in the solution folder) with the text of
   * [textSource] from the test case's source folder when given, and runs [block] on the editor.
   */
  fun withOpenedEditor(relativeOrAbsolutePath: String, textSource: String? = null, block: EditorImpl.() -> Unit): EditorImpl =
    com.jetbrains.rider.test.scriptingApi.withOpenedEditor(testDataStorage, solutionApiFacade, editorApiFacade, relativeOrAbsolutePath, textSource) { it.block() }
}
