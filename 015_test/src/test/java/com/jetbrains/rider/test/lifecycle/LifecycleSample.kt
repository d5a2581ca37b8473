package com.jetbrains.rider.test.lifecycle

import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.util.application
import com.jetbrains.ide.model.uiautomation.uIAutomationInteractionModel
import com.jetbrains.rider.test.dialogs.withDialogAccepted
import com.jetbrains.rider.test.protocol.testProtocol
import com.jetbrains.rider.settings.RiderSettingMaintenanceController
import com.jetbrains.rider.test.protocol.testProtocolHost
import com.jetbrains.rider.test.annotations.RiderTestTimeout
import com.jetbrains.rider.test.annotations.Solution
import com.jetbrains.rider.test.annotations.TestSettings
import com.jetbrains.rider.test.base.PerTestSolutionTestBase
import com.jetbrains.rider.test.enums.BuildTool
import com.jetbrains.rider.test.enums.Mono
import com.jetbrains.rider.test.enums.sdk.SdkVersion
import com.jetbrains.rider.test.facades.editor.RiderEditorApiFacade
import com.jetbrains.rider.test.facades.searcheverywhere.RiderSearchEverywhereApiFacade
import com.jetbrains.rider.test.facades.searcheverywhere.SearchEverywhereApiFacade.SEContributors
import com.jetbrains.rider.test.framework.frameworkLogger
import com.jetbrains.rider.test.framework.testData.IRiderTestDataMarker
import org.testng.Assert
import org.testng.annotations.Test
import java.io.File
import java.util.concurrent.TimeUnit

object RiderTestDataMarker : IRiderTestDataMarker {
  override val testDataFromRoot: File get() = File(System.getProperty("lifecycle.testData")).absoluteFile
}

/** Run by LifecycleTest through TestNG (its name keeps surefire from running it on its own). */
@TestSettings(buildTool = BuildTool.AUTODETECT, sdkVersion = SdkVersion.AUTODETECT, mono = Mono.AUTODETECT)
@Solution("Small", slnName = "Small.sln")
@RiderTestTimeout(30, TimeUnit.SECONDS)
class LifecycleSample : PerTestSolutionTestBase() {
  @Test
  fun editsTheOpenSolution() {
    val file = LocalFileSystem.getInstance().findFileByIoFile(activeSolutionDirectory.resolve("a.txt"))!!
    val editors = RiderEditorApiFacade(solutionApiFacade, testDataStorage)
    var typed = ""
    editors.withOpenedEditor(file, sourceFile = null) { editor ->
      editors.withFacade(editor) { f ->
        f.moveToOffset(f.text.length)
        f.type("!!")
        f.pressBackspace()
        typed = f.text
      }
    }
    Assert.assertEquals(typed, "hello!")
  }

  @Test
  fun buildFailsOnTheExpectedError() {
    val result = buildWholeSolution(expectedErrorMessage = Regex("CS1002"))
    Assert.assertEquals(result.errorMessages, listOf("Program.cs(1,9): error CS1002: ; expected"))
  }

  @Test
  fun findsClassesThroughTheSearchFacade() {
    val search = RiderSearchEverywhereApiFacade(solutionApiFacade)
    val found = search.withGoToSession(SEContributors.ClassSearchEverywhereContributor) { find -> search.getSymbolsAsStrings(find("find", false), true) }
    Assert.assertEquals(found, listOf("Finder in N"))
  }

  @Test
  fun sendsItsSettingsToTheBackend() {
    val settings = RiderSettingMaintenanceController.getInstance(application.testProtocolHost)
    Assert.assertEquals(settings.getSettingValue("Environment/Hierarchy/Build/SolutionBuilderNext/FileLoggerFolder"), testMethod.logDirectory.absolutePath)
  }

  @Test
  fun acceptsTheDialogTheBackendOpens() {
    val dialogs = application.testProtocol.uIAutomationInteractionModel
    withDialogAccepted(project) { dialogs.openDialog("Save changes?") }
    Assert.assertFalse(dialogs.activeDialogs.isNotEmpty())
  }

  @Test
  fun logsAnError() = frameworkLogger.error("logged by the sample")
}
