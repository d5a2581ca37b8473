// Stand-in for the IDE platform's run configurations and execution (host code, not fetched): a project's
// run manager keeps the configurations and the selected one and tells its listeners; executors are found
// by class; starting a run hands the environment to its profile's state.
package com.intellij.execution

import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.openapi.project.Project
import com.intellij.util.messages.Topic
import java.util.concurrent.CopyOnWriteArrayList

class CantRunException(message: String, cause: Throwable? = null) : Exception(message, cause)

/** What a started run gives: its process. */
interface ExecutionResult {
  val processHandler: com.intellij.execution.process.ProcessHandler?
}

open class RunnerAndConfigurationSettings(val configuration: RunConfiguration) {
  val name: String get() = configuration.name
}

interface RunManagerListener {
  fun stateLoaded(runManager: RunManager, isFirstLoadState: Boolean) {}
  fun runConfigurationSelected(settings: RunnerAndConfigurationSettings?) {}
  fun runConfigurationChanged(settings: RunnerAndConfigurationSettings) {}

  companion object {
    @JvmField
    val TOPIC = Topic("RunManager", RunManagerListener::class.java)
  }
}

open class RunManager(private val project: Project) {
  val allSettings = CopyOnWriteArrayList<RunnerAndConfigurationSettings>()

  var selectedConfiguration: RunnerAndConfigurationSettings? = null
    set(value) {
      field = value
      project.messageBus.syncPublisher(RunManagerListener.TOPIC).runConfigurationSelected(value)
    }

  fun addConfiguration(settings: RunnerAndConfigurationSettings) {
    allSettings += settings
  }

  /** Tells the listeners that [settings] were edited. */
  fun fireRunConfigurationChanged(settings: RunnerAndConfigurationSettings) =
    project.messageBus.syncPublisher(RunManagerListener.TOPIC).runConfigurationChanged(settings)

  companion object {
    @JvmStatic
    fun getInstance(project: Project): RunManager = project.getService(com.intellij.execution.impl.RunManagerImpl::class.java)
  }
}

/** Runs a profile in a way of its own (run, debug, profile); registered executors are found by class. */
abstract class Executor(val id: String) {
  companion object {
    @JvmField
    val EXECUTOR_EXTENSION_NAME = ExecutorExtensionPoint()
  }
}

class ExecutorExtensionPoint {
  val extensions = CopyOnWriteArrayList<Executor>()

  fun <T : Executor> findExtension(executorClass: Class<T>): T? = extensions.firstNotNullOfOrNull { executorClass.takeIf { c -> c.isInstance(it) }?.cast(it) }
}

class ExecutionManager(private val project: Project) {
  /** The environments started, last one last. */
  val started = CopyOnWriteArrayList<ExecutionEnvironment>()

  /** Starts [environment] (stopping a running one of the same profile is the host's part). */
  fun restartRunProfile(environment: ExecutionEnvironment) {
    started += environment
    environment.runProfile.getState(environment.executor, environment)
  }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): ExecutionManager = project.getService(ExecutionManager::class.java)
  }
}

object ProgramRunnerUtil {
  /** The registered runner that runs [settings] with the executor. */
  @JvmStatic
  fun getRunner(executorId: String, settings: RunnerAndConfigurationSettings): com.intellij.execution.runners.ProgramRunner<*>? =
    com.intellij.execution.runners.ProgramRunner.registered.firstOrNull { it.canRun(executorId, settings.configuration) }

  @JvmStatic
  fun executeConfiguration(environment: ExecutionEnvironment, showSettings: Boolean, assignNewId: Boolean) =
    ExecutionManager.getInstance(environment.project).restartRunProfile(environment)
}
