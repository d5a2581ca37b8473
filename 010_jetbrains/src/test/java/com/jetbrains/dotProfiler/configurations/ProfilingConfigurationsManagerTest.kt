package com.jetbrains.dotProfiler.configurations

import com.intellij.execution.RunManager
import com.intellij.execution.RunManagerListener
import com.intellij.execution.RunnerAndConfigurationSettings
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.project.Project
import com.intellij.execution.runToolbar.RunToolbarData
import com.intellij.openapi.actionSystem.ActionUiKind
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.Presentation
import com.jetbrains.dotProfiler.actions.profile.RunProfilingActionBase
import com.jetbrains.dotProfiler.actions.runToolbar.RunToolbarDotProfilerConfigurationChooser
import com.jetbrains.dotProfiler.actions.runToolbar.RunToolbarDotProfilerProfileConfigurationService
import com.jetbrains.dotProfiler.actions.runToolbar.RunToolbarDotProfilerSettings
import com.jetbrains.dotProfiler.notSupported
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rider.model.ConfigurationId
import com.jetbrains.rider.model.ConfigurationView
import com.jetbrains.rider.model.DotProfilingConfigurationsHost
import com.jetbrains.rider.model.ExecutorType
import com.jetbrains.rider.model.OsAndRuntime
import com.jetbrains.rider.model.dotProfilingConfigurationsHost
import com.jetbrains.rider.projectView.solution
import com.jetbrains.rider.protocol.InProcessProtocolHost
import com.jetbrains.rider.protocol.ProjectProtocolHost
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import javax.swing.SwingUtilities

class ProfilingConfigurationsManagerTest {
  private val project = Project("demo", null)
  private val model: DotProfilingConfigurationsHost = project.solution.dotProfilingConfigurationsHost
  private val netCore = OsAndRuntime("linux", "net8.0")
  private val timeline = ConfigurationView(ConfigurationId("timeline"), "Timeline", ExecutorType.Performance, isAvailable = false)
  private val sampling = ConfigurationView(ConfigurationId("sampling"), "Sampling", ExecutorType.Performance, isAvailable = true)
  private val app = RunConfiguration("App", project)
  private val settings = RunnerAndConfigurationSettings(app)

  /** The host's part: the backend, the listeners the descriptor registers, the selection of [settings]. */
  private fun start(configurations: List<ConfigurationView>, active: String): ProfilingConfigurationsManager {
    project.registerService(ProjectProtocolHost::class.java, ProjectProtocolHost(InProcessProtocolHost("demo")))
    project.messageBus.subscribe(RunManagerListener.TOPIC, ProfilingConfigurationsManager.MyRunManagerListener(project))
    ProfilingConfigurationsManager.ProtocolListener().extensionCreated(Lifetime.Eternal, ClientProjectSession(project), model)
    model.allConfigurationsTree[netCore] = configurations
    model.activeConfigurationsTree[netCore] = ConfigurationId(active)
    RunConfigurationToOsAndRuntimeCacheService.getInstance(project).set(app, netCore)
    RunManager.getInstance(project).selectedConfiguration = settings
    settle()
    return ProfilingConfigurationsManager.getInstance(project)
  }

  private fun settle() = repeat(3) { SwingUtilities.invokeAndWait {} }

  @Test
  fun selectingARunConfigurationSelectsItsRuntimesActiveProfilingConfiguration() {
    val manager = start(listOf(timeline, sampling), active = "timeline")
    assertEquals(netCore, manager.getRunConfigurationOsAndRuntime().value)
    // the requested configuration is kept even while it is not available
    assertEquals(timeline, manager.getSelectedConfigurationView().value)
  }

  @Test
  fun anUnknownActiveConfigurationFallsBackToTheFirstAvailableAndTheBackendIsTold() {
    val manager = start(listOf(timeline, sampling), active = "removed")
    assertEquals(sampling, manager.getSelectedConfigurationView().value)
    assertEquals(sampling.id, model.activeConfigurationsTree[netCore])
  }

  @Test
  fun theCachedRuntimeOfOnlyTheSelectedRunConfigurationCounts() {
    val manager = start(listOf(sampling), active = "sampling")
    val cache = RunConfigurationToOsAndRuntimeCacheService.getInstance(project)
    cache.set(RunConfiguration("Other", project), OsAndRuntime("windows", "net48"))
    assertEquals(netCore, manager.getRunConfigurationOsAndRuntime().value)
    cache.set(app, null)
    settle()
    assertEquals(OsAndRuntime.notSupported, manager.getRunConfigurationOsAndRuntime().value)
    assertNull(manager.getSelectedConfigurationView().value)
  }

  @Test
  fun theRunToolbarForgetsASlotsConfigurationThatIsGoneAndOffersTheActiveOne() {
    start(listOf(timeline, sampling), active = "sampling")
    val toolbar = RunToolbarDotProfilerProfileConfigurationService.getInstance(project)
    toolbar.setSelectedProfilingConfigurationId("slot1", ConfigurationId("removed"))
    assertEquals(sampling, toolbar.getSelectedProfilingConfigurationView("slot1", settings))
    assertNull(RunToolbarDotProfilerSettings.getInstance(project).get("slot1"))
  }

  @Test
  fun theRunToolbarChooserListsTheRuntimesConfigurationsAfterItsEditAction() {
    start(listOf(timeline, sampling), active = "sampling")
    val event = AnActionEvent.createEvent(
      mapOf("project" to project, RunToolbarData.KEY to RunToolbarData("slot1", settings))::get, null, "RunToolbar", ActionUiKind.NONE, null)
    val children = RunToolbarDotProfilerConfigurationChooser().getChildren(event).map { it.text }
    assertEquals(listOf("Edit Profiling Configurations...", "-", "Timeline", "Sampling"), children)
  }

  @Test
  fun theProfileActionIsActiveWhileTheBackendCanStartProfilingAndShowsRunningOtherwise() {
    start(listOf(timeline, sampling), active = "sampling")
    val shown = mutableListOf<String>()
    val action = object : RunProfilingActionBase() {
      override fun active(presentation: Presentation, runConfigurationName: String, profilingConfigurationName: String) { shown += "active $runConfigurationName $profilingConfigurationName" }
      override fun noProject(presentation: Presentation) { shown += "no project" }
      override fun noRunConfiguration(presentation: Presentation) { shown += "no run configuration" }
      override fun profilingIsRunning(presentation: Presentation, runConfigurationName: String, profilingConfigurationName: String) { shown += "running" }
      override fun noProfilingConfiguration(presentation: Presentation) { shown += "no profiling configuration" }
      override fun notAvailableProfilingConfiguration(presentation: Presentation, runConfigurationName: String, profilingConfigurationName: String) { shown += "not available" }
    }
    val event = AnActionEvent.createEvent(mapOf("project" to project)::get, null, "MainMenu", ActionUiKind.NONE, null)
    model.canStartProfiling.set(true)
    action.update(event)
    model.canStartProfiling.set(false)
    action.update(event)
    assertEquals(listOf("active App Sampling", "running"), shown)
  }
}
