/*
 * Base for tests that open an editor, trigger parameter info and compare the printed popup model
 * with a gold file. Before each test it saves the current auto-popup flag and delay. It then turns
 * auto-popup on with zero delay and forces a settings sync through SettingsSynchronizer. After
 * each test it writes the saved values back and syncs again. dumpParameterInfo therefore runs with
 * the popup enabled and no configured delay.
 */
package com.jetbrains.rider.test.base

import com.intellij.codeInsight.CodeInsightSettings
import com.intellij.codeInsight.hint.ParameterInfoControllerBase
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.jetbrains.rdclient.client.getFrontendProjectSession
import com.jetbrains.rider.settings.SettingsSynchronizer
import com.jetbrains.rider.test.asserts.shouldNotBeNull
import com.jetbrains.rider.test.framework.executeWithGold
import com.jetbrains.rider.test.scriptingApi.callAction
import com.jetbrains.rider.test.scriptingApi.printParameterInfo
import com.jetbrains.rider.test.scriptingApi.waitForParameterInfo
import com.jetbrains.rider.test.scriptingApi.withOpenedEditor
import java.time.Duration
import org.testng.annotations.AfterMethod
import org.testng.annotations.BeforeMethod

abstract class ParameterInfoTestBase : TypingAssistTestBase() {

    /**
     * Holds the values read in setUpCaseParameterInfo until tearDownCaseParameterInfo writes them
     * back.
     */
    private var oldPopupParameterInfoSetting = false
    private var oldParameterInfoDelaySetting = 0

    @BeforeMethod(alwaysRun = true)
    fun setUpCaseParameterInfo() {
        oldPopupParameterInfoSetting = CodeInsightSettings.getInstance().AUTO_POPUP_PARAMETER_INFO
        oldParameterInfoDelaySetting = CodeInsightSettings.getInstance().PARAMETER_INFO_DELAY
        CodeInsightSettings.getInstance().AUTO_POPUP_PARAMETER_INFO = true
        CodeInsightSettings.getInstance().PARAMETER_INFO_DELAY = 0

        SettingsSynchronizer.getInstance(getFrontendProjectSession(project).appSession).forceUpdate()
    }

    @AfterMethod(alwaysRun = true)
    fun tearDownCaseParameterInfo() {
        // Writing the saved values back keeps these overrides from carrying into later tests in
        // the same run.
        CodeInsightSettings.getInstance().AUTO_POPUP_PARAMETER_INFO = oldPopupParameterInfoSetting
        CodeInsightSettings.getInstance().PARAMETER_INFO_DELAY = oldParameterInfoDelaySetting

        SettingsSynchronizer.getInstance(getFrontendProjectSession(project).appSession).forceUpdate()
    }

    fun dumpParameterInfo(
        relativeOrAbsolutePath: String,
        textSource: String? = null,
        block: EditorImpl.() -> Unit
    ) {
        // This is lateinit because it is assigned inside the editor lambda; reading it before
        // withOpenedEditor has run that lambda would throw.
        lateinit var paramInfoModel: ParameterInfoControllerBase.Model
        val editor = withOpenedEditor(relativeOrAbsolutePath, textSource) {
            // The caller's block runs inside waitForParameterInfo, which returns the model that is
            // printed into the gold file below.
            paramInfoModel = waitForParameterInfo { block() }
        }
        val file = FileDocumentManager.getInstance().getFile(editor.document)
        // A document with no backing file fails here with the given message instead of producing a
        // gold name.
        val fileName = file?.nameWithoutExtension.shouldNotBeNull("Opened editor file is not defined")
        // The gold file is named after the opened file without its extension, so Foo.cs resolves
        // to Foo in the test case gold directory.
        val editorGoldFile = testCaseGoldDirectory.resolve(fileName)
        executeWithGold(editorGoldFile) { printStream ->
            printParameterInfo(paramInfoModel, printStream)
        }
        // Escape is sent only after the gold comparison, so the model has already been printed.
        editor.callAction("EditorEscape")
    }

    companion object {
        val timeout: Duration = Duration.ofSeconds(5)
    }
}
