// Stand-in for the product's publish run configurations (host code, not fetched). Running one publishes the
// chosen project of the solution with the host's publish command (system property rider.publish.command,
// default "dotnet publish") as a real OS process in the solution folder, writing into the settings' temp
// folder; the output goes to a log file (the build host's last build log). When the process ends, the type
// is told on the UI thread: after the build on success, on the failed build otherwise.
package com.jetbrains.rider.run.configurations.publishing.base

import com.intellij.execution.ExecutionResult
import com.intellij.execution.Executor
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.runners.ProgramRunner
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.util.application
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IPropertyView
import com.jetbrains.rider.build.BuildHost
import com.jetbrains.rider.model.PublishableProjectModel
import com.jetbrains.rider.model.publishableProjectsModel
import com.jetbrains.rider.projectView.getSolutionDirectory
import com.jetbrains.rider.projectView.solution
import java.nio.file.Files
import java.nio.file.Path
import java.util.UUID
import javax.swing.Icon
import javax.swing.JPanel
import kotlin.concurrent.thread

/** What every publish configuration keeps: the project to publish and the folder the publish writes to. */
open class PublishRunConfigurationSettingsBase {
  var uuid: UUID? = null
  var tempDir: Path = Files.createTempDirectory("publish")
}

abstract class PublishRunConfigurationTypeBase<S : PublishRunConfigurationSettingsBase>(val configurationFactoryId: String) {
  abstract fun getSettingsClass(): Class<S>

  /** Fails when no publishable project is chosen. */
  open fun checkConfiguration(project: Project, configuration: PublishRunConfiguration<S>) {
    check(project.solution.publishableProjectsModel.publishableProjects.containsKey(configuration.settings.uuid)) { "No publishable project chosen" }
  }

  abstract fun actionsAfterBuild(publishRunConfiguration: PublishRunConfiguration<S>)

  open fun actionsOnFailedBuild(publishRunConfiguration: PublishRunConfiguration<S>) {
    Logger.getInstance(javaClass).warn("Publish failed, see ${BuildHost.getInstance(publishRunConfiguration.project).lastBuildLog.value}")
  }
}

class PublishRunConfigurationFactory<S : PublishRunConfigurationSettingsBase>(val type: PublishRunConfigurationTypeBase<S>, val id: String)

class PublishRunConfiguration<S : PublishRunConfigurationSettingsBase>(project: Project, val factory: PublishRunConfigurationFactory<S>, name: String)
  : RunConfiguration(name, project) {
  val settings: S = factory.type.getSettingsClass().getDeclaredConstructor().newInstance()

  override fun getState(executor: Executor, environment: ExecutionEnvironment): RunProfileState = object : RunProfileState {
    override fun execute(executor: Executor, runner: ProgramRunner<*>): ExecutionResult? {
      val project = environment.project
      factory.type.checkConfiguration(project, this@PublishRunConfiguration)
      val toPublish = project.solution.publishableProjectsModel.publishableProjects.getValue(settings.uuid!!)
      val command = (System.getProperty("rider.publish.command") ?: "dotnet publish").split(' ').filter { it.isNotEmpty() }
      val log = Files.createTempFile("publish-${toPublish.projectName}", ".log").toFile()
      val buildHost = BuildHost.getInstance(project)
      buildHost.ready.value = false
      thread(name = "publish of ${toPublish.projectName}", isDaemon = true) {
        val ok = try {
          ProcessBuilder(command + listOf(toPublish.projectFilePath, "-o", settings.tempDir.toString()))
            .directory(getSolutionDirectory(project)).redirectErrorStream(true).redirectOutput(log).start().waitFor() == 0
        } catch (e: java.io.IOException) {
          log.appendText("cannot start ${command.first()}: ${e.message}\n")
          false
        }
        application.invokeLater {
          buildHost.lastBuildLog.value = log.path
          buildHost.ready.value = true
          if (ok) factory.type.actionsAfterBuild(this@PublishRunConfiguration) else factory.type.actionsOnFailedBuild(this@PublishRunConfiguration)
        }
      }
      return null
    }
  }
}

/** A publish configuration type over the solution's project files. */
abstract class PublishRunConfigurationOnFilesTypeBase<S : PublishRunConfigurationOnFilesTypeBase.PublishRunConfigurationOnFilesSettingsBase>(
  val displayName: String, factoryId: String, val presentableName: String, val schemaId: String, val icon: Icon?
) : PublishRunConfigurationTypeBase<S>(factoryId) {
  open class PublishRunConfigurationOnFilesSettingsBase : PublishRunConfigurationSettingsBase()

  /** Extra controls of the configuration's main tab (null: none). */
  abstract fun addExtraConfigurationItemsToMainTab(project: Project, panel: JPanel, lifetime: Lifetime, projectProperty: IPropertyView<PublishableProjectModel?>): Any?
}
