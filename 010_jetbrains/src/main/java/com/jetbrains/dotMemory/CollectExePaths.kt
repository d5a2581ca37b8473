/*
 * Gathers executable paths from every run configuration in the project and publishes them, with a
 * flag saying whether IIS may be involved, to the dotMemoryHost model. Project, exe and
 * static-method configurations are each resolved to a .NET executable and their path is recorded.
 * Launch-settings configurations set the IIS flag and add an IIS Express override path when one is
 * set. After all configurations are read, the list and flag are written once on the protocol
 * scheduler.
 */
package com.jetbrains.dotMemory

import com.intellij.execution.CantRunException
import com.intellij.execution.RunManager
import com.intellij.openapi.project.Project
import com.jetbrains.rd.util.threading.coroutines.asCoroutineDispatcher
import com.jetbrains.rider.model.CollectedExePaths
import com.jetbrains.rider.model.dotMemoryHost
import com.jetbrains.rider.projectView.solution
import com.jetbrains.rider.protocol.getProtocol
import com.jetbrains.rider.run.configurations.dotNetExe.DotNetExeConfiguration
import com.jetbrains.rider.run.configurations.exe.ProcessExecutionDetails
import com.jetbrains.rider.run.configurations.launchSettings.LaunchSettingsConfiguration
import com.jetbrains.rider.run.configurations.method.DotNetStaticMethodConfiguration
import com.jetbrains.rider.run.configurations.project.DotNetProjectConfiguration
import kotlinx.coroutines.withContext

internal class CollectExePaths(private val runManager: RunManager, private val project: Project) {
    /**
     * Suspends because executable resolution is suspending; the collection runs on the caller's
     * context and only the final write switches dispatcher.
     */
    suspend fun run() {
        val exeNames = mutableListOf<String>()
        // Set to true by any launch-settings configuration, even one with no override path.
        var canBeIIS = false
        runManager.allSettings.forEach { settings ->
            try {
                val configuration = settings.configuration
                when (configuration) {
                    is DotNetProjectConfiguration -> {
                        // Resolution can throw CantRunException; the catch below drops that
                        // configuration and the loop carries on with the next one.
                        val executable = configuration.parameters.toDotNetExecutableSuspending(ProcessExecutionDetails.Default)
                        exeNames.add(executable.exePath)
                    }
                    is DotNetExeConfiguration -> {
                        val executable = configuration.parameters.toDotNetExecutableSuspending(ProcessExecutionDetails.Default)
                        exeNames.add(executable.exePath)
                    }
                    is DotNetStaticMethodConfiguration -> {
                        val executable = configuration.parameters.toDotNetExecutableSuspending(ProcessExecutionDetails.Default)
                        exeNames.add(executable.exePath)
                    }
                    is LaunchSettingsConfiguration -> {
                        canBeIIS = true
                        // A null override adds no path, but the IIS flag above stays true.
                        configuration.parameters.iisExpressExecutableOverride?.let {
                            exeNames.add(it)
                        }
                    }
                    else -> {}
                }
            } catch (e: CantRunException) {
                // configurations that cannot produce an executable are skipped
            }
        }

        // The model write is done on the protocol scheduler's dispatcher, after collection has
        // finished.
        withContext(project.getProtocol().scheduler.asCoroutineDispatcher) {
            finishCollection(exeNames, canBeIIS)
        }
    }

    // Hands the collected executables to the memory profiler's backend.
    private fun finishCollection(exeNames: List<String>, canBeIIS: Boolean) {
        // Duplicate paths are passed on as collected, since nothing removes them.
        project.solution.dotMemoryHost.collectedExePaths.set(CollectedExePaths(exeNames, canBeIIS))
    }
}
