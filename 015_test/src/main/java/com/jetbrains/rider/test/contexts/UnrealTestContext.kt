package com.jetbrains.rider.test.contexts

import com.jetbrains.rd.ide.model.UnrealEngine
import java.io.File

/** The Unreal project a test runs on: its engine, its project model and the .uproject file with its plugin settings. */
class UnrealTestContext(val currentEngine: UnrealEngine, val projectModelType: UnrealProjectModelType, val uprojectFile: File) {
  enum class UnrealProjectModelType { Sln, Uproject }

  var disableEnginePlugins: Boolean = true
  var pluginsToAddInUproject: List<String> = emptyList()
}
