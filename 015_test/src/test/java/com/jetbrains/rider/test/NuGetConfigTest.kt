package com.jetbrains.rider.test

import com.jetbrains.rider.test.environment.updateNugetConfigNugetFallBackFolder
import com.jetbrains.rider.test.framework.nugetFbManager.LocalOnlyNuGetFallbackFolderManager
import com.jetbrains.rider.test.framework.testData.TestDataStorage
import com.jetbrains.rider.test.framework.workDirectory.TestWorkDirectoryStorage
import java.nio.file.Files
import kotlin.test.Test
import kotlin.test.assertEquals

class NuGetConfigTest {
  @Test
  fun `the template gets the fallback folder and loses unfilled and cleared lines`() {
    val data = Files.createTempDirectory("nugetdata").toFile()
    data.resolve("NuGet.config").writeText("<c>\n<clear />\n<f v=\"{FALLBACK_PLACEHOLDER}\" />\n<g v=\"{GLOBAL_PLACEHOLDER}\" />\n</c>")
    val target = Files.createTempDirectory("nugetout").toFile()
    updateNugetConfigNugetFallBackFolder("/fb", data, nugetConfigTargetDir = target, clearSources = false)
    assertEquals("<c>\n<f v=\"/fb\" />\n</c>", target.resolve("NuGet.config").readText())
  }

  @Test
  fun `the local-only manager keeps only the local package sources in the run's config`() {
    useFrameworkFolders(Files.createTempDirectory("nugetrun").toFile())
    val data = Files.createTempDirectory("nugetdata").toFile()
    data.resolve("NuGet.config").writeText("<c>\n<add key=\"nuget.org\" value=\"https://api.nuget.org/v3/index.json\" />\n<add key=\"local\" value=\"/packages\" />\n</c>")
    val storage = object : TestDataStorage.Scope {
      override val testDataStorage: TestDataStorage get() = error("only the data folder is read")
      override val testDataDirectory = data
    }
    val work = object : TestWorkDirectoryStorage.Scope {
      override val testWorkDirectoryStorage: TestWorkDirectoryStorage get() = error("only the work folder is read")
      override val testWorkDirectory = Files.createTempDirectory("nugetwork").toFile()
    }
    LocalOnlyNuGetFallbackFolderManager(storage, work).prepareNugetConfigs()
    assertEquals("<c>\n<add key=\"local\" value=\"/packages\" />\n</c>", TestDirectories.testRunTempDirectory.resolve("NuGet.config").readText())
  }
}
