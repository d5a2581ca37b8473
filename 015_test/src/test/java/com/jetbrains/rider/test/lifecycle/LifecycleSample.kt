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
import com.intellij.ide.fileTemplates.FileTemplate
import com.intellij.ide.fileTemplates.actions.CreateFromBundledTemplateAction
import com.intellij.ide.fileTemplates.impl.BundledFileTemplate
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.Separator
import com.intellij.openapi.actionSystem.ToggleAction
import com.jetbrains.rider.test.scriptingApi.doTestDumpAddMenu
import com.jetbrains.rider.test.scriptingApi.waitActionAvailable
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
  fun dumpsTheAddMenu() {
    // the plug-ins' part: actions added to the solution explorer's Add group
    var showAll = true
    val interfaceTemplate = object : FileTemplate { override val name = "Interface"; override val extension = "cs"; override val text = "interface I {}" }
    ActionManager.getInstance().registerAction("SolutionViewAddGroup", DefaultActionGroup(
      object : ToggleAction("Show All Files") {
        override fun isSelected(e: AnActionEvent) = showAll
        override fun setSelected(e: AnActionEvent, state: Boolean) { showAll = state }
      },
      Separator(),
      CreateFromBundledTemplateAction(BundledFileTemplate("Class", "cs", "class C {}")),
      CreateFromBundledTemplateAction(interfaceTemplate),
      AnAction("Existing Item...")))
    try {
      waitActionAvailable(project, arrayOf("Small")) { actions -> actions.filter { it.text == "Interface" } }
      val dump = java.io.ByteArrayOutputStream()
      java.io.PrintStream(dump).use { doTestDumpAddMenu(project, it, arrayOf(arrayOf("Small"))) }
      Assert.assertEquals(dump.toString().replace("\r\n", "\n"), "===========================\nSmall -> Add\n" +
        "✓ Show All Files (null)[enabled]\n---------------------\nInterface (null)[enabled]\nExisting Item... (null)[enabled]\n\n")
    }
    finally {
      ActionManager.getInstance().unregisterAction("SolutionViewAddGroup")
    }
  }

  @Test
  fun logsAnError() = frameworkLogger.error("logged by the sample")
}
