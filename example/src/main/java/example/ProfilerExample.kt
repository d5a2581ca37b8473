package example

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.project.Project
import com.jetbrains.dotCover.license.RiderDotCoverFeatureDisabler
import com.jetbrains.dotCover.license.RiderDotCoverLicenseWatcher
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rider.model.DotCoverModel
import com.intellij.execution.RunManager
import com.intellij.execution.RunManagerListener
import com.intellij.execution.RunnerAndConfigurationSettings
import com.intellij.execution.configurations.RunConfiguration
import com.jetbrains.dotProfiler.actions.runToolbar.RunToolbarDotProfilerProfileConfigurationService
import com.jetbrains.dotProfiler.configurations.ProfilingConfigurationsManager
import com.jetbrains.dotProfiler.configurations.RunConfigurationToOsAndRuntimeCacheService
import com.jetbrains.dotProfiler.notSupported
import com.jetbrains.rider.model.ConfigurationId
import com.jetbrains.rider.model.ConfigurationView
import com.jetbrains.rider.model.ExecutorType
import com.jetbrains.rider.model.OsAndRuntime
import com.jetbrains.rider.model.dotProfilingConfigurationsHost
import com.jetbrains.rider.projectView.solution
import com.jetbrains.rider.protocol.InProcessProtocolHost
import com.jetbrains.rider.protocol.ProjectProtocolHost
import com.intellij.execution.runToolbar.RunToolbarData
import com.intellij.openapi.actionSystem.ActionUiKind
import com.intellij.openapi.actionSystem.AnActionEvent
import com.jetbrains.dotProfiler.actions.runToolbar.RunToolbarDotProfilerConfigurationChooser
import com.jetbrains.dotProfiler.setActiveProfileConfigurationForCurrentRuntime
import com.jetbrains.rider.model.dotMemoryHost
import com.jetbrains.rider.run.configurations.dotNetExe.DotNetExeConfiguration
import com.jetbrains.rider.run.configurations.exe.DotNetExecutableParameters
import com.jetbrains.rider.run.configurations.launchSettings.LaunchSettingsConfiguration
import com.jetbrains.rider.run.configurations.launchSettings.LaunchSettingsConfigurationParameters

/** Jobs of the profiler (010, in the build by files) and coverage (011) plug-ins. */
fun runProfiler(args: List<String>) {
  when (args.firstOrNull()) {
    "coverage-licence" -> coverageLicence(args.getOrElse(1) { "solution" })
    "profiler-assistant" -> profilerAssistant(args.drop(1))
    "profiler-configurations" -> profilerConfigurations(args.getOrElse(1) { "solution" })
    "profiler-exe-paths" -> profilerExePaths(java.io.File(args.getOrElse(1) { "." }))
    else -> println("profiler jobs: coverage-licence <project name> | profiler-assistant <project folder> <prompt file> | profiler-configurations <project name> | profiler-exe-paths <folder>")
  }
}

/** The host creates the watcher its descriptor registers, hands it the coverage model and asks for a licence check. */
private fun coverageLicence(name: String) {
  val project = Project(name, null)
  val model = DotCoverModel()
  val lifetime = Lifetime.Eternal.createNested()
  RiderDotCoverLicenseWatcher().extensionCreated(lifetime, ClientProjectSession(project), model)
  println("coverage features of $name disabled before check: ${RiderDotCoverFeatureDisabler.isDisabled(project)}")
  model.licenseHost.checkLicense.fire(Unit)
  ApplicationManager.getApplication().invokeAndWait {}
  println("coverage features of $name disabled after check: ${RiderDotCoverFeatureDisabler.isDisabled(project)}")
  lifetime.terminate()
}

/** The host starts the assistant's command-line starter its descriptor registers, with the command name first. */
private fun profilerAssistant(args: List<String>) {
  val starter = com.jetbrains.dotTrace.ai.junie.JunieEntryPoint()
  kotlinx.coroutines.runBlocking { starter.start(listOf("dotTraceJunie") + args) }
  println("application exit requested: ${ApplicationManager.getApplication().exitRequested}")
}

/**
 * The host binds the project to its backend, subscribes the run-manager listener and the model listener that
 * the profiler's descriptor registers, the backend sends its profiling configurations and the runtime of a
 * run configuration, and the user selects that run configuration.
 */
private fun profilerConfigurations(name: String) {
  val project = Project(name, null)
  project.registerService(ProjectProtocolHost::class.java, ProjectProtocolHost(InProcessProtocolHost(name)))
  project.messageBus.subscribe(RunManagerListener.TOPIC, ProfilingConfigurationsManager.MyRunManagerListener(project))
  val model = project.solution.dotProfilingConfigurationsHost
  ProfilingConfigurationsManager.ProtocolListener().extensionCreated(Lifetime.Eternal, ClientProjectSession(project), model)
  val manager = ProfilingConfigurationsManager.getInstance(project)
  val netCore = OsAndRuntime("linux", "net8.0")
  val timeline = ConfigurationView(ConfigurationId("timeline"), "Timeline", ExecutorType.Performance, isAvailable = false)
  val sampling = ConfigurationView(ConfigurationId("sampling"), "Sampling", ExecutorType.Performance, isAvailable = true)
  val memory = ConfigurationView(ConfigurationId("memory"), "Memory", ExecutorType.Memory, isAvailable = true)
  model.allConfigurationsTree[netCore] = listOf(timeline, sampling, memory)
  model.activeConfigurationsTree[netCore] = ConfigurationId("removed")
  val app = RunConfiguration("App", project)
  RunConfigurationToOsAndRuntimeCacheService.getInstance(project).set(app, netCore)
  val settings = RunnerAndConfigurationSettings(app)
  RunManager.getInstance(project).addConfiguration(settings)
  RunManager.getInstance(project).selectedConfiguration = settings
  settleUi()
  println("runtime of ${settings.name}: ${manager.getRunConfigurationOsAndRuntime().value}")
  println("active configuration (backend): ${model.activeConfigurationsTree[netCore]?.valueData}")
  println("selected profiling configuration: ${manager.getSelectedConfigurationView().value?.name}")
  val toolbar = RunToolbarDotProfilerProfileConfigurationService.getInstance(project)
  println("run toolbar offers: ${toolbar.getAvailableProfilingConfigurationViews(settings).joinToString { it.name }}")
  val event = AnActionEvent.createEvent(
    mapOf("project" to project, RunToolbarData.KEY to RunToolbarData("slot1", settings))::get, null, "RunToolbar", ActionUiKind.NONE, null)
  println("run toolbar chooser: ${RunToolbarDotProfilerConfigurationChooser().getChildren(event).joinToString { it.text ?: "" }}")
  toolbar.setSelectedProfilingConfigurationId("slot1", memory.id)
  println("run toolbar slot1: ${toolbar.getSelectedProfilingConfigurationView("slot1", settings)?.name}")
  model.setActiveProfileConfigurationForCurrentRuntime(project, timeline.id)
  settleUi()
  println("after switching the active one to Timeline: ${manager.getSelectedConfigurationView().value?.name}")
  RunConfigurationToOsAndRuntimeCacheService.getInstance(project).set(app, OsAndRuntime.notSupported)
  settleUi()
  println("after the runtime became unsupported, selected: ${manager.getSelectedConfigurationView().value?.name}")
}

/** Runs what the listeners queued on the UI thread, and what that queued in turn. */
private fun settleUi() = repeat(3) { javax.swing.SwingUtilities.invokeAndWait {} }

/**
 * The host makes a .NET run configuration for each file of [folder] with that file as its executable, and one
 * launch-settings configuration (IIS Express, no executable override), then starts the memory profiler's
 * collection, made by its class name as the host makes plug-in classes.
 */
private fun profilerExePaths(folder: java.io.File) {
  val project = Project("demo", folder.path)
  project.registerService(ProjectProtocolHost::class.java, ProjectProtocolHost(InProcessProtocolHost("demo")))
  val runManager = RunManager.getInstance(project)
  folder.listFiles().orEmpty().filter { it.isFile }.sortedBy { it.name }.forEach {
    runManager.addConfiguration(RunnerAndConfigurationSettings(DotNetExeConfiguration(it.name, project, DotNetExecutableParameters(it.path))))
  }
  runManager.addConfiguration(RunnerAndConfigurationSettings(LaunchSettingsConfiguration("Web", project, LaunchSettingsConfigurationParameters(null))))
  val collector = Class.forName("com.jetbrains.dotMemory.CollectExePaths")
    .getDeclaredConstructor(RunManager::class.java, Project::class.java).newInstance(runManager, project)
  val run = collector.javaClass.getMethod("run", kotlin.coroutines.Continuation::class.java)
  kotlinx.coroutines.runBlocking { kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn<Any?> { run.invoke(collector, it) } }
  val collected = project.solution.dotMemoryHost.collectedExePaths.value
  println("executables: ${collected?.exeNames?.joinToString { java.io.File(it).name }}")
  println("may run under IIS Express: ${collected?.canBeIIS}")
}
