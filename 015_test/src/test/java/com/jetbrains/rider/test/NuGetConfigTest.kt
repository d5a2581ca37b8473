/*
 * Checks that the NuGet.config template reaches the target with the fallback placeholder filled,
 * while the clear line and the line with the unfilled global placeholder are dropped.
 */
package com.jetbrains.rider.test

import com.jetbrains.rider.test.environment.updateNugetConfigNugetFallBackFolder
import java.nio.file.Files
import kotlin.test.Test
import kotlin.test.assertEquals

class NuGetConfigTest {
  @Test
  fun `the template gets the fallback folder and loses unfilled and cleared lines`() {
    val data = Files.createTempDirectory("nugetdata").toFile()
    data.resolve("NuGet.config").writeText("<c>\n<clear />\n<f v=\"{FALLBACK_PLACEHOLDER}\" />\n<g v=\"{GLOBAL_PLACEHOLDER}\" />\n</c>")
    val target = Files.createTempDirectory("nugetout").toFile()
    // Even with clearSources false, the <clear /> line is missing from the output.
    updateNugetConfigNugetFallBackFolder("/fb", data, nugetConfigTargetDir = target, clearSources = false)
    assertEquals("<c>\n<f v=\"/fb\" />\n</c>", target.resolve("NuGet.config").readText())
  }
}
