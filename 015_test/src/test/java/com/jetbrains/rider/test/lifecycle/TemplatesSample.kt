package com.jetbrains.rider.test.lifecycle

import com.intellij.openapi.vfs.LocalFileSystem
import com.jetbrains.rider.test.annotations.RiderTestTimeout
import com.jetbrains.rider.test.annotations.TestSettings
import com.jetbrains.rider.test.base.PerTestSettingsTestBase
import com.jetbrains.rider.test.enums.BuildTool
import com.jetbrains.rider.test.enums.Mono
import com.jetbrains.rider.test.enums.sdk.SdkVersion
import com.jetbrains.rider.test.facades.editor.RiderEditorApiFacade
import com.jetbrains.rider.test.scriptingApi.TemplateIdWithVersion
import com.jetbrains.rider.test.scriptingApi.runPublishToFolder
import com.jetbrains.rider.test.scriptingApi.simpleRenameSymbol
import com.jetbrains.rider.test.scriptingApi.withTemplateSolution
import org.testng.Assert
import org.testng.annotations.Test
import java.util.concurrent.TimeUnit

/** Run by TemplatesTest through TestNG: each test makes its solution from the backend's template "demo". */
@TestSettings(buildTool = BuildTool.AUTODETECT, sdkVersion = SdkVersion.AUTODETECT, mono = Mono.AUTODETECT)
@RiderTestTimeout(30, TimeUnit.SECONDS)
class TemplatesSample : PerTestSettingsTestBase() {
  private val demo = TemplateIdWithVersion("demo")

  @Test
  fun opensTheExpandedSolution() = withTemplateSolution(demo, "Shop", sameDirectory = true, targetFramework = "net9.0") { api ->
    val dir = api.activeSolutionDirectory
    Assert.assertEquals(api.project.name, "Shop")
    Assert.assertTrue(dir.resolve("Shop.sln").readText().contains("\"Shop\", \"Shop.csproj\""))
    Assert.assertTrue(dir.resolve("Shop.csproj").readText().contains("<TargetFramework>net9.0</TargetFramework>"))
  }

  @Test
  fun renamesThroughTheBackendPage() = withTemplateSolution(demo, "Shop", sameDirectory = true) { api ->
    val dir = api.activeSolutionDirectory
    RiderEditorApiFacade(api, testDataStorage).withOpenedEditor(LocalFileSystem.getInstance().findFileByIoFile(dir.resolve("Program.cs"))!!, sourceFile = null) {
      it.simpleRenameSymbol("Cart", "Basket", renameFile = true)
    }
    Assert.assertEquals(dir.resolve("Program.cs").readText(), "class Program { static void Main() => new Basket(); }\n")
    Assert.assertEquals(dir.resolve("Basket.cs").readText(), "class Basket { }\n")
    Assert.assertFalse(dir.resolve("Cart.cs").exists())
  }

  @Test
  fun publishesToAFolder() = withTemplateSolution(demo, "Shop", sameDirectory = true) { api ->
    val target = api.activeSolutionDirectory.resolve("out")
    runPublishToFolder(api.project) { targetFolder = target.path }
    Assert.assertEquals(target.list()?.toList(), listOf("Shop.dll"))
  }
}
