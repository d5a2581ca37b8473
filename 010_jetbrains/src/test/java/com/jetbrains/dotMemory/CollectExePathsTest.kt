package com.jetbrains.dotMemory

import com.intellij.execution.RunManager
import com.intellij.execution.RunnerAndConfigurationSettings
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.openapi.project.Project
import com.jetbrains.rider.model.CollectedExePaths
import com.jetbrains.rider.model.dotMemoryHost
import com.jetbrains.rider.projectView.solution
import com.jetbrains.rider.protocol.InProcessProtocolHost
import com.jetbrains.rider.protocol.ProjectProtocolHost
import com.jetbrains.rider.run.configurations.dotNetExe.DotNetExeConfiguration
import com.jetbrains.rider.run.configurations.exe.DotNetExecutableParameters
import com.jetbrains.rider.run.configurations.launchSettings.LaunchSettingsConfiguration
import com.jetbrains.rider.run.configurations.launchSettings.LaunchSettingsConfigurationParameters
import com.jetbrains.rider.run.configurations.project.DotNetProjectConfiguration
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class CollectExePathsTest {
  @Test
  fun collectsTheExecutablesOfTheRunConfigurationsSkippingThoseThatCannotRun() {
    val project = Project("demo", null)
    project.registerService(ProjectProtocolHost::class.java, ProjectProtocolHost(InProcessProtocolHost("demo")))
    val runManager = RunManager.getInstance(project)
    listOf(
      DotNetProjectConfiguration("App", project, DotNetExecutableParameters("/app/bin/App.dll")),
      DotNetExeConfiguration("Tool", project, DotNetExecutableParameters(null)),
      LaunchSettingsConfiguration("Web", project, LaunchSettingsConfigurationParameters("/iis/iisexpress.exe")),
      RunConfiguration("Script", project),
    ).forEach { runManager.addConfiguration(RunnerAndConfigurationSettings(it)) }

    runBlocking { CollectExePaths(runManager, project).run() }

    assertEquals(CollectedExePaths(listOf("/app/bin/App.dll", "/iis/iisexpress.exe"), canBeIIS = true), project.solution.dotMemoryHost.collectedExePaths.value)
  }
}
