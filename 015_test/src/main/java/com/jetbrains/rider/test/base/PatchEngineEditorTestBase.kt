package com.jetbrains.rider.test.base

import com.jetbrains.rider.test.facades.TestApiScopes
import com.jetbrains.rider.test.facades.editor.EditorApiFacade
import com.jetbrains.rider.test.facades.editor.PatchEngineEditorApiFacade

/**
 * A solution test whose editor facade runs the patch engine in [mode]: each test gets the opened solution
 * and a [PatchEngineEditorApiFacade] that hands out sequential or speculative editor facades.
 */
abstract class PatchEngineEditorTestBase(val mode: PatchEngineEditorTestMode) : PerTestSolutionTestBase(), TestApiScopes.Editor {
  /** How the editor facade sends typing to the backend. */
  enum class PatchEngineEditorTestMode { Sequential, Speculative, SpeculativeAndForceRebase, SpeculativeRebaseProhibited }

  override val editorApiFacade: EditorApiFacade by lazy { PatchEngineEditorApiFacade(solutionApiFacade, testDataStorage, true, mode) }
}
