/*
 * Builds .DotSettings.user content with a DotSettingsBuilder and can write it beside a solution
 * file, named after that file plus the .DotSettings.user suffix.
 */
package com.jetbrains.rider.test.scriptingApi

import com.jetbrains.rider.test.framework.combine

import java.io.File

fun buildDotSettingsUser(builder: DotSettingsBuilder.() -> Unit) =
  DotSettingsBuilder().apply(builder).build()

fun buildDotSettingsUser(
  solutionDirectory: File,
  solutionFileName: String = "",
  builder: DotSettingsBuilder.() -> Unit
) {
  val actualSolutionFileName =
    if (solutionFileName.isEmpty()) {
      // An empty name triggers a recursive directory walk; single throws unless exactly one .sln
      // file is found.
      solutionDirectory.walk().filter { it.extension == "sln" }.single().name
    } else solutionFileName

  val dsFile = solutionDirectory.combine("$actualSolutionFileName.DotSettings.user")
  dsFile.writeText(buildDotSettingsUser(builder))
}
