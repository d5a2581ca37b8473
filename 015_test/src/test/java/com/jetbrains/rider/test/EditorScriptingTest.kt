package com.jetbrains.rider.test

import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.project.Project
import com.jetbrains.rider.services.popups.nova.PopupItem
import com.jetbrains.rider.services.popups.nova.PopupText
import com.jetbrains.rider.services.popups.nova.ui.RiderPopupStep
import com.intellij.codeInsight.CodeInsightSettings
import com.jetbrains.rider.completion.RiderCodeCompletionExtraSettings
import com.jetbrains.rider.test.indenter.LinedMockDocument
import com.jetbrains.rider.test.scriptingApi.SelectorException
import com.jetbrains.rider.test.scriptingApi.doNotSelectAutoPopupByCharsButAlwaysOnEnter
import com.jetbrains.rider.test.scriptingApi.waitForErrorSeverityLevel
import com.jetbrains.rider.test.scriptingApi.waitForSettingsReset
import com.jetbrains.rider.pencils.RiderSeverityFilters
import com.jetbrains.rider.pencils.settings.PencilsSettingsStorage
import com.intellij.openapi.diagnostic.Logger
import com.jetbrains.ide.model.uiautomation.BeCheckbox
import com.jetbrains.ide.model.uiautomation.BeContainer
import com.jetbrains.ide.model.uiautomation.BeTextBox
import com.jetbrains.rider.model.refactorings.BeRefactoringsPage
import com.jetbrains.rider.model.refactorings.refactoringInteractionModel
import com.jetbrains.rider.projectView.solution
import com.jetbrains.rider.test.scriptingApi.setNameAndTypeOnRenamePage
import com.jetbrains.rider.test.scriptingApi.withPageWithClickedNext
import com.jetbrains.rider.test.scriptingApi.withPageWithClickedNextSuspending
import com.jetbrains.rider.model.RdUnitTestSession
import com.jetbrains.rider.test.scriptingApi.waitForAnySessionReady
import com.jetbrains.rider.unitTesting.trees.RiderUnitTestTreeSessionDescriptor
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.ConfigurableEP
import com.intellij.openapi.options.ConfigurableWithId
import com.intellij.openapi.options.ex.ConfigurableExtensionPointUtil
import com.intellij.openapi.util.Disposer
import com.jetbrains.rider.test.scriptingApi.dumpConfigurable
import javax.swing.JButton
import javax.swing.JCheckBox
import javax.swing.JComboBox
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JSlider
import com.jetbrains.rider.test.scriptingApi.dump
import com.jetbrains.rider.test.scriptingApi.executeItem
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertTrue

class EditorScriptingTest {
  @Test
  fun `a popup item is found by its text without case and trailing dots, an unknown one fails the selector`() {
    val chosen = mutableListOf<String>()
    val items = listOf("Rename...", "Open File…").map { name -> PopupItem(PopupText(name), onExecute = { chosen += name }) }
    val popup = RiderPopupStep.show(RiderPopupStep("Actions", items))
    popup.executeItem("open file")
    assertEquals(listOf("Open File…"), chosen)
    val failure = assertFailsWith<SelectorException> { RiderPopupStep.show(RiderPopupStep("Actions", items)).executeItem("Delete") }
    assertTrue("Rename..." in failure.message!! && "Open File…" in failure.message!!)
  }

  @Test
  fun `the document dump marks carets and selections left to right`() {
    val editor = EditorFactory.getInstance().createEditor(Document("abcd"), Project("dump", null), null)
    editor.caretModel.moveToOffset(1)
    editor.caretModel.addCaret(2).setSelection(2, 3)
    assertEquals("a<caret>b<selstart>c<selend>d", editor.dump(true))
    EditorFactory.getInstance().releaseEditor(editor)
  }

  @Test
  fun `completion settings changed for a block are put back when it fails`() {
    CodeInsightSettings.getInstance().isSelectAutopopupSuggestionsByChars = true
    assertFailsWith<IllegalStateException> {
      doNotSelectAutoPopupByCharsButAlwaysOnEnter {
        assertEquals(false, CodeInsightSettings.getInstance().isSelectAutopopupSuggestionsByChars)
        assertEquals(true, RiderCodeCompletionExtraSettings.getInstance().alwaysCompleteWithEnter)
        error("typed into a closed editor")
      }
    }
    assertEquals(true, CodeInsightSettings.getInstance().isSelectAutopopupSuggestionsByChars)
    assertEquals(false, RiderCodeCompletionExtraSettings.getInstance().alwaysCompleteWithEnter)
  }

  @Test
  fun `the lined document keeps a line break with the line it ends`() {
    val document = LinedMockDocument("ab\ncd")
    assertEquals(2, document.lineCount)
    assertEquals(5, document.getLineEndOffset(1))
    assertEquals(3, document.getLineStartOffset(1))
    assertEquals(listOf(0, 0, 1), listOf(0, 2, 3).map(document::getLineNumber))
  }

  @Test
  fun `pencils settings wait until the severity and the filters are applied, and reset to their defaults`() {
    val project = Project("pencils", null)
    val log = Logger.getInstance("pencils")
    val storage = project.getService(PencilsSettingsStorage::class.java)
    waitForErrorSeverityLevel(project, logger = log)
    assertEquals(RiderSeverityFilters.ERRORS, storage.actualSeverityFilter.value)
    waitForSettingsReset(project, logger = log)
    assertEquals(RiderSeverityFilters.ALL, storage.actualSeverityFilter.value)
    assertEquals(mapOf("InlayHints" to true, "CodeVision" to true, "Spelling" to false), storage.configuration.filtersEnabled.toMap())
  }

  @Test
  fun `a settings page is found by id under its group and parent page and its controls are dumped`() {
    val page = object : ConfigurableWithId {
      override fun getId() = "build.toolset"
      override fun getDisplayName() = "MSBuild"
      override fun createComponent() = JPanel().apply {
        add(JLabel("MSBuild version:"))
        add(JComboBox(arrayOf("Auto", "17.0")))
        add(JCheckBox("Use ReSharper build", true))
        add(JSlider())
        add(JButton("Hidden").apply { isVisible = false })
      }
    }
    val parent = object : Configurable, Configurable.Composite {
      override fun getDisplayName() = "Toolset and Build"
      override fun createComponent() = null
      override fun getConfigurables() = arrayOf<Configurable>(page)
    }
    val registration = Disposer.newDisposable()
    ConfigurableExtensionPointUtil.PROJECT_CONFIGURABLE.getPoint().registerExtension(ConfigurableEP("build", true) { parent }, registration)
    try {
      assertEquals("Build, Execution, Deployment > Toolset and Build > MSBuild\n" + "-".repeat(50) + "\n" +
                   "Label(MSBuild version:)\nComboBox(Auto, 2 elements)\nCheckBox(Use ReSharper build, selected: true)\nSlider(50, [])\n",
                   dumpConfigurable("build.toolset", Project("settings", null)))
    }
    finally {
      Disposer.dispose(registration)
    }
    assertTrue(ConfigurableExtensionPointUtil.PROJECT_CONFIGURABLE.extensionList.isEmpty())
  }

  @Test
  fun `a unit test session wait returns once the backend has the session ready`() = runBlocking {
    val session = RiderUnitTestTreeSessionDescriptor(RdUnitTestSession("s1"))
    val ready = launch { assertTrue(waitForAnySessionReady(session)) }
    yield()
    assertTrue(ready.isActive)
    session.rdSession.isReady.value = true
    ready.join()
  }

  @Test
  fun `a refactoring page gets the new name and is continued, blocking and suspending`() {
    val project = Project("refactor", null)
    val model = project.solution.refactoringInteractionModel
    val applied = mutableListOf<String>()
    fun startRename() {
      val name = BeTextBox("Rename.Name", "Finder")
      val renameType = BeCheckbox("RenameFile.RenameType", "Rename type")
      model.start(BeRefactoringsPage(BeContainer(null, listOf(name, renameType)))) { applied += "${name.text.value}/${renameType.property.value}" }
    }
    withPageWithClickedNext(project, { it.setNameAndTypeOnRenamePage(false, "Seeker", true) }) { startRename() }
    runBlocking { withPageWithClickedNextSuspending(project, { it.setNameAndTypeOnRenamePage(false, "Looker", false) }) { startRename() } }
    assertEquals(listOf("Seeker/true", "Looker/false"), applied)
    assertEquals(null, model.currentRefactoring.value)
  }
}
