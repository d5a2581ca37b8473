package com.jetbrains.rider.test.scriptingApi

import com.intellij.openapi.application.EDT
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.util.SystemInfo
import com.intellij.util.application
import com.jetbrains.rd.ide.model.CodeStyleEnumOption
import com.jetbrains.rd.ide.model.CodeStyleGroupOption
import com.jetbrains.rd.ide.model.CodeStyleOptionBase
import com.jetbrains.rd.platform.util.TimeoutTracker
import com.jetbrains.rd.util.reactive.valueOrThrow
import com.jetbrains.rdclient.client.getFrontendProjectSession
import com.jetbrains.rdclient.client.protocol
import com.jetbrains.rider.model.CodeStylePageContent
import com.jetbrains.rider.model.EnumWithValue
import com.jetbrains.rider.model.MonitoringStartMode
import com.jetbrains.rider.model.OptionsPageContentBase
import com.jetbrains.rider.protocol.IProtocolHost
import com.jetbrains.rider.protocol.getProtocolHost
import com.jetbrains.rider.model.xamarinSettingsHostModel
import com.jetbrains.rider.settings.RiderSettingMaintenanceController
import com.jetbrains.rider.settings.SettingsViewModelHost
import com.jetbrains.rider.test.enums.IISExpress
import com.jetbrains.rider.test.enums.SqlServerDataToolsVersion
import com.jetbrains.rider.test.enums.sdk.SdkWorkload
import com.jetbrains.rider.test.facades.settings.BackendSettingsApiFacade
import com.jetbrains.rider.test.facades.solution.SolutionApiFacade
import com.jetbrains.rider.test.framework.flushQueues
import com.jetbrains.rider.test.framework.waitBackend
import com.jetbrains.rider.test.framework.waitBackendSuspending
import com.jetbrains.rider.test.protocol.testProtocolHost
import com.jetbrains.rider.test.settings.TestSettingsInstance
import com.jetbrains.rider.test.tooling.get
import com.jetbrains.rider.test.tooling.testTools
import com.jetbrains.rider.test.tooling.tools.AndroidSdkTestTool

import java.io.File
import java.time.Duration

import kotlin.time.Duration.Companion.minutes
import kotlin.time.toKotlinDuration

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

fun BackendSettingsApiFacade.setReSharperBoolSetting(key: String, value: Boolean, project: Project? = null) {
    // Booleans are sent as capitalised strings, so true becomes "True" and false becomes "False".
    val valueStr = if (value) "True" else "False"
    setReSharperSetting(key, valueStr, project)
}

/**
 * Every change made by action goes into one grouped change on the session's controller, and the
 * wait runs only after that group closes, so a caller that resumes after this returns works
 * against settings the backend has already been given.
 */
suspend fun <T : BackendSettingsEditorBase> editBackendSettingsSuspending(
    backendSettingsEditor: T,
    action: ((T) -> Unit)
) = withContext(Dispatchers.EDT) {
    val settingController = RiderSettingMaintenanceController.getInstance(backendSettingsEditor.session)
    settingController.groupSettingChangesSuspending {
        action(backendSettingsEditor)
    }

    waitBackendSuspending(backendSettingsEditor.session)
}

/**
 * Blocking form: it builds an editor from the host's session and blocks the caller until the
 * suspending edit finishes, bounded by timeout, which defaults to one minute.
 */
fun editBackendSettings(
    host: IProtocolHost = application.testProtocolHost,
    timeout: Duration = Duration.ofMinutes(1),
    action: ((BackendSettingsEditor).() -> Unit)
) {
    runBlockingWithFlushing("editBackendSettings", timeout.toKotlinDuration()) {
        editBackendSettingsSuspending(BackendSettingsEditor(host.session), action)
    }
}

suspend fun editBackendSettingsSuspending(
    session: ClientAppSession,
    action: ((BackendSettingsEditor).() -> Unit)
) = editBackendSettingsSuspending(BackendSettingsEditor(session), action)

/**
 * Targets the app-level session behind this project's frontend session, with a fixed one-minute
 * limit instead of a caller-supplied timeout.
 */
fun Project.editBackendSettings(
    action: ((BackendSettingsEditor).() -> Unit)
) {
    runBlockingWithFlushing("editBackendSettings", 1.minutes) {
        editBackendSettingsSuspending(getFrontendProjectSession(this@editBackendSettings).appSession, action)
    }
}

suspend fun Project.editBackendSettingsSuspending(
    action: ((BackendSettingsEditor).() -> Unit)
) = editBackendSettingsSuspending(getFrontendProjectSession(this).appSession, action)

/**
 * The reset is followed by waitBackend on the same project's host, so the next step does not start
 * before the backend has been through the reset.
 */
fun resetReSharperSettingsLayer(project: Project, enablePersonalSolutionSettings: Boolean = false) {
    val settingController = RiderSettingMaintenanceController.getInstance(getProtocolHost(project))
    settingController.resetSettingsLayer(enablePersonalSolutionSettings)
    waitBackend(getProtocolHost(project))
}

/**
 * Polls until the options dialog exposes its layer collection, flushing queues on each pass, and
 * only then calls saveTo; after 5 seconds it throws instead.
 */
fun saveSettingsToLayer(settingsViewHost: SettingsViewModelHost, layerName: String) {
    val duration = Duration.ofSeconds(5)
    val timeoutTracker = TimeoutTracker(duration)
    while (settingsViewHost.settingsViewModel.optionsDialog.valueOrThrow.settingsLayerCollection.valueOrNull == null) {
        flushQueues()
        timeoutTracker.throwIfExpired { "optionsDialog.layersCollection" }
    }

    settingsViewHost.saveTo(layerName)
}

/**
 * Turns on solution builder logging and points both the log folder and the user log folder at the
 * same absolute path.
 */
fun BackendSettingsEditor.setUpWriteBuildLogsToFolder(testLogFolder: File) {
    solutionBuilderLoggingEnabled = true
    solutionBuilderLogFolder = testLogFolder.absolutePath
    solutionBuilderLogToFile = true
    solutionBuilderUserLogFolder = testLogFolder.absolutePath
}

fun BackendSettingsEditor.setUpRiderSolutionWatchdog() {
    solutionWatchdogEnableOverride = "None"
}

fun BackendSettingsEditor.setUpRiderPrimaryThreadWatchdog() {
    isAutomaticThreadDumpCollectionAllowed = false
}

/**
 * Does nothing off Windows or when IIS Express is NotRequired; otherwise the 32-bit and 64-bit
 * entries get the same package root, and the two module entries get the same module path.
 */
fun BackendSettingsEditor.setUpIisExpressSettings(iISExpress: IISExpress) {
    if (iISExpress != IISExpress.NotRequired && SystemInfo.isWindows) {
        val iisExpressPackage = testTools().iisExpress[iISExpress]
        iisExpress32BitPath = iisExpressPackage.root.absolutePath
        iisExpress64BitPath = iisExpressPackage.root.absolutePath
        aspNetCoreModule32BitPath = iisExpressPackage.aspNetCoreModule.absolutePath
        aspNetCoreModule64BitPath = iisExpressPackage.aspNetCoreModule.absolutePath
    }
}

/**
 * Like IIS Express, this is skipped off Windows or when SSDT is NotRequired, which leaves
 * ssdtLocation untouched.
 */
fun BackendSettingsEditor.setUpSsdt(ssdtRequirement: SqlServerDataToolsVersion) {
    if (ssdtRequirement != SqlServerDataToolsVersion.NotRequired && SystemInfo.isWindows) {
        ssdtLocation = testTools().ssdt[ssdtRequirement].createConfiguration()
    }
}

/**
 * Xamarin and MAUI both write the same three Android paths, so when both are required the call
 * made last wins; in setUpTestSettings that is setUpMaui, which leaves the MAUI SDK in place.
 */
fun BackendSettingsEditor.setUpXamarin(requireXamarin: Boolean) {
    if (requireXamarin) {
        setAndroidSettings(this, testTools().android.xamarinSdk)
    }
}

fun BackendSettingsEditor.setUpMaui(workloads: List<SdkWorkload>) {
    if (SdkWorkload.MAUI in workloads) {
        setAndroidSettings(this, testTools().android.mauiSdk)
    }
}

/**
 * Writes straight to properties of xamarinSettingsHostModel on the editor's session protocol
 * rather than to editor fields; the JDK path always comes from the Android test tool, whichever
 * SDK is passed.
 */
private fun setAndroidSettings(backendSettingsEditor: BackendSettingsEditor, androidSdk: AndroidSdkTestTool) {
    with(backendSettingsEditor) {
        val riderMultiPlatformSettingsHostModel = session.protocol.xamarinSettingsHostModel
        riderMultiPlatformSettingsHostModel.androidSdkPath.set(androidSdk.root.absolutePath)
        riderMultiPlatformSettingsHostModel.androidNdkPath.set(androidSdk.ndkBundle.absolutePath)
        riderMultiPlatformSettingsHostModel.javaDevelopmentKitPath.set(testTools().android.jdk.root.absolutePath)
    }
}

/**
 * Both settings follow one flag: true gives Always with dpaEnabled true, and false gives Disabled
 * with dpaEnabled false.
 */
fun BackendSettingsEditor.setUpDpa(enable: Boolean) {
    monitoringStartMode = if (enable) MonitoringStartMode.Always else MonitoringStartMode.Disabled
    dpaEnabled = enable
}

/**
 * If the page content is not a CodeStylePageContent, the callback does nothing, optionChanged
 * never becomes true, and the loop below ends in the timeout error.
 */
fun changeCodeStyleOption(settingsViewHost: SettingsViewModelHost) {
    var optionChanged = false

    settingsViewHost.requestPage("CSharpCodeStyle2") { content: OptionsPageContentBase ->
        (content as? CodeStylePageContent)?.let { codeStylePageContent ->

            val optionRes = findOption(codeStylePageContent.options, "For built-in types")
            // The `!!` throws inside the callback if no option has this description, so `optionChanged`
            // stays false and the wait below ends with the timeout error.
            with(optionRes!!) {
                changeOptionValue(this, "Use explicit type")
                optionChanged = true
            }
        }
    }

    val duration = Duration.ofSeconds(50)
    val timeoutTracker = TimeoutTracker(duration)

    // The page callback sets `optionChanged`, and it only runs while the queues are flushed, so this loop
    // pumps them for up to 50 seconds.
    while (!optionChanged) {
        flushQueues()
        timeoutTracker.throwIfExpired { "Page expired" }
    }

}

/**
 * Only enum options are handled; any other option type passes through unchanged. -1 marks that no
 * presentation matched optionValue, and both checks run only when JVM assertions are enabled.
 */
fun changeOptionValue(option: CodeStyleOptionBase, optionValue: String) {
    when (option) {
        is CodeStyleEnumOption -> {
            // The stored value is converted to Int so it can be compared with EnumWithValue.value.
            val currentValue = option.value.valueOrThrow.toInt()
            var newValue = -1
            option.possibleValues.forEach {
                // Each possible value is cast without a check, so an element of any other type
                // throws ClassCastException here.
                val typedValue = it as EnumWithValue
                if (typedValue.presentation == optionValue) {
                    newValue = typedValue.value
                    assert(newValue != currentValue) { "This value $newValue is already set" }
                }
            }
            assert(newValue != -1)
            option.value.set(newValue)
        }
    }
}

/**
 * Searches depth-first in list order and checks a node's own description before its children. For
 * a group whose child matches, the child is returned unless an earlier sibling matched first; null
 * means no node at any depth matched.
 */
fun findOption(options: List<CodeStyleOptionBase>, description: String): CodeStyleOptionBase? {
    options.forEach {
        if (it.description == description) return it
        if (it is CodeStyleGroupOption) {
            findOption(it.children, description)?.let {
                return it
            }
        }
    }
    return null
}

/**
 * The finally block cancels the dialog if it is still open, including when test throws, so the
 * next test does not start with the dialog left open.
 */
fun SolutionApiFacade.withOpenedSettingsDialog(test: (SettingsViewModelHost) -> Unit) {
    val host = SettingsViewModelHost.getOrCreate(project)
    try {
        test(host)
    } finally {
        if (host.isDialogOpen) {
            host.cancel()
        }
    }
}

/**
 * Same as the solution form, but uses the default project's host, so it reaches settings that are
 * not tied to an open solution.
 */
fun withOpenedSettingsDialog(test: (SettingsViewModelHost) -> Unit) {
    val host = SettingsViewModelHost.getOrCreate(ProjectManager.getInstance().defaultProject)
    try {
        test(host)
    } finally {
        if (host.isDialogOpen) {
            host.cancel()
        }
    }
}

/**
 * Resets every setting through the host's controller, then waits for the backend before returning.
 */
fun resetAllReSharperSettings(host: IProtocolHost) {
    val settingController = RiderSettingMaintenanceController.getInstance(host)
    settingController.resetAllSettings()
    waitBackend(host)
}

/**
 * The value restored is resetValue as given, not the value read before the change. Because the
 * function is inline, a non-local return from test still passes through the finally block.
 */
inline fun BackendSettingsApiFacade.usingTemporarilySetting(
    project: Project,
    key: String,
    newValue: String,
    resetValue: String,
    test: () -> Unit
) {
    setReSharperSetting(key, newValue, project)
    try {
        test()
    } finally {
        setReSharperSetting(key, resetValue, project)
    }
}

/**
 * Always switches to "Tab" and then back to "Space", whatever the indent style was before.
 */
inline fun BackendSettingsApiFacade.usingTabIndentTemporarily(project: Project, test: () -> Unit) {
    val key = "CodeStyle/CodeFormatting/CSharpFormat/INDENT_STYLE"
    val newValue = "Tab"
    val resetValue = "Space"
    setReSharperSetting(key, newValue, project)
    try {
        test()
    } finally {
        setReSharperSetting(key, resetValue, project)
    }
}

/**
 * Restores the negation of value: passing true sets "true" and afterwards leaves "false".
 */
inline fun BackendSettingsApiFacade.usingAutodetectIndentSettingsTemporarily(project: Project, value: Boolean, test: () -> Unit) {
    val key = "CodeStyle/CodeFormatting/CommonFormatter/AUTODETECT_INDENT_SETTINGS"
    val newValue = value.toString()
    val resetValue = (!value).toString()
    setReSharperSetting(key, newValue, project)
    try {
        test()
    } finally {
        setReSharperSetting(key, resetValue, project)
    }
}

/**
 * Applies the setup steps in a fixed sequence. Because setUpMaui runs after setUpXamarin, its
 * Android SDK paths override Xamarin's when a test requires both.
 */
fun BackendSettingsEditor.setUpTestSettings(testSettings: TestSettingsInstance, toolsetSettingsData: ToolsetSettingsData, logDirectory: File) {
    setUpWriteBuildLogsToFolder(logDirectory)
    setUpDpa(testSettings.enableDpa)
    setUpRiderSolutionWatchdog()
    setUpRiderPrimaryThreadWatchdog()
    setUpPreparedToolsetSettings(toolsetSettingsData)
    setUpIisExpressSettings(testSettings.iiSExpress)
    setUpSsdt(testSettings.sqlServerDataTools)
    setUpXamarin(testSettings.requireXamarin)
    setUpMaui(testSettings.sdk.workloads)
}
