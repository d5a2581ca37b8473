/*
 * Runs a headless application start that reads a project path and a prompt file from the
 * command-line arguments, opens the project, and hands the prompt to a task runner. Tool calls
 * made during the run go through a callback to the project's DotTraceAiHost. The result is printed
 * to standard output and the application then exits.
 */
package com.jetbrains.dotTrace.ai.junie

import com.intellij.ide.impl.ProjectUtil
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModernApplicationStarter
import com.jetbrains.dotTrace.ai.junie.api.JunieCustomToolCallback
import com.jetbrains.dotTrace.ai.junie.api.JunieSettingsProvider
import com.jetbrains.dotTrace.ai.junie.api.JunieTaskRunner
import java.nio.file.Files
import java.nio.file.Paths
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.time.Duration.Companion.minutes

class JunieEntryPoint : ModernApplicationStarter() {
    override val isHeadless: Boolean
        get() = true

    override suspend fun start(args: List<String>) {
        // Index 0 is not read here; with fewer than three arguments these lookups throw
        // IndexOutOfBoundsException.
        val projectPath = Paths.get(args[1])
        val promptFilePath = Paths.get(args[2])

        val prompt = Files.readString(promptFilePath)

        // The limit works out to 1,800,000 milliseconds; null results from a timeout or from
        // openOrImportAsync itself returning null.
        val project = withTimeoutOrNull(30.minutes.inWholeMilliseconds) {
            ProjectUtil.openOrImportAsync(projectPath)
        }
        if (project == null) {
            // The project could not be opened in time
            withContext(Dispatchers.EDT) {
                ApplicationManager.getApplication().exit(true, true, false)
            }
            return
        }

        val host = DotTraceAiHost.getInstance(project)
        // Each tool name and input is forwarded unchanged, and whatever callTool returns becomes
        // the tool's answer.
        val callback = JunieCustomToolCallback { toolName, toolInput ->
            host.callTool(toolName, toolInput)
        }
        val settingsProvider = JunieSettingsProvider(callback)
        val taskRunner = JunieTaskRunner.getInstance(project)
        val result = taskRunner.run(prompt, settingsProvider)
        println(result)

        ApplicationManager.getApplication().exit(true, true, false)
    }
}
