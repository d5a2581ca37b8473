package com.jetbrains.rider.test.unreal

import com.jetbrains.rider.test.contexts.UnrealTestContext

/**
 * Where an Unreal project's nodes sit in the solution explorer: under "Games" in a generated .sln, at the root
 * when the .uproject is opened.
 */
class UnrealExplorerPaths(val solution: String, val projectModelType: UnrealTestContext.UnrealProjectModelType) {
  val projectRoot: List<String>
    get() = if (projectModelType == UnrealTestContext.UnrealProjectModelType.Sln) listOf("Games", solution) else listOf(solution)
  val sourceFolder: List<String> get() = projectRoot + listOf("Source", solution)
}
