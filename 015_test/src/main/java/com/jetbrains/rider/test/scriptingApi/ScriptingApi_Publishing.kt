/*
 * Test helpers that drive publishing from code. They wait for the solution's publishable-projects
 * model and wrap one selected project in a throwaway publish run configuration. They execute it on
 * the default run executor, then block by pumping messages until the configuration's after-build
 * or failed-build hook sets a completion flag. runFileBasedPublish passes the build's temp folder
 * (or null on failure) to a caller callback and deletes it afterwards, while runPublishToFolder
 * applies caller settings and fails the test unless the build succeeded. The last two helpers
 * query what publishing actions a Solution Explorer item offers.
 */
package com.jetbrains.rider.test.scriptingApi

import com.intellij.execution.Executor
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.configurations.RunProfile
import com.intellij.execution.configurations.RunnerSettings
import com.intellij.execution.executors.DefaultRunExecutor
import com.intellij.execution.impl.RunManagerImpl
import com.intellij.execution.impl.RunnerAndConfigurationSettingsImpl
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.runners.GenericProgramRunner
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionUiKind
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.intellij.util.application
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IPropertyView
import com.jetbrains.rdclient.util.idea.pumpMessages
import com.jetbrains.rider.build.BuildHost
import com.jetbrains.rider.model.PublishableProjectModel
import com.jetbrains.rider.model.publishableProjectsModel
import com.jetbrains.rider.projectView.solution
import com.jetbrains.rider.projectView.views.solutionExplorer.nodes.SolutionExplorerModelNode
import com.jetbrains.rider.run.configurations.publishing.PublishToFolderRunConfigurationType
import com.jetbrains.rider.run.configurations.publishing.PublishToFolderRunConfigurationType.PublishToFolderSettings
import com.jetbrains.rider.run.configurations.publishing.RiderContextPublishAction
import com.jetbrains.rider.run.configurations.publishing.RiderContextPublishProvider
import com.jetbrains.rider.run.configurations.publishing.base.PublishRunConfiguration
import com.jetbrains.rider.run.configurations.publishing.base.PublishRunConfigurationFactory
import com.jetbrains.rider.run.configurations.publishing.base.PublishRunConfigurationOnFilesTypeBase
import com.jetbrains.rider.run.configurations.publishing.base.PublishRunConfigurationOnFilesTypeBase.PublishRunConfigurationOnFilesSettingsBase
import com.jetbrains.rider.test.framework.frameworkLogger
import java.io.File
import java.nio.file.Paths
import java.time.Duration
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import java.util.logging.Logger
import javax.swing.JPanel
import kotlin.io.deleteRecursively
import kotlin.io.path.readText
import org.testng.Assert

/**
 * Pumps messages until the model holds at least one publishable project and, when a condition is
 * given, at least one project satisfies it; with no condition any non-empty model passes,
 * otherwise the assertion fails after the timeout.
 */
fun waitForPublishableProjects(project: Project, timeout: Duration = Duration.ofSeconds(10), condition: ((PublishableProjectModel) -> Boolean)? = null) {
    val publishableProjects = project.solution.publishableProjectsModel
    assert(pumpMessages(timeout) {
        publishableProjects.publishableProjects.isNotEmpty() && (condition?.let { c -> publishableProjects.publishableProjects.values.any { c(it) } } ?: true)
    }) {
        "No publishable projects found, should have some ${condition?.let { "according to condition" } ?: ""}"
    }
}

/**
 * Runs the configuration's state directly instead of going through the run manager, then pumps
 * messages until isDone returns true or the timeout elapses; isDone is the only completion signal,
 * so a hook that never sets its flag ends in the assertion failure.
 */
private fun executeConfiguration(configuration: RunConfiguration, timeout: Duration, isDone: () -> Boolean) {
    val executor: Executor = DefaultRunExecutor.getRunExecutorInstance()
    // This runner exists only to build the ExecutionEnvironment and pass to execute; canRun
    // returning false keeps it from being chosen for any other profile.
    val runner =  object : GenericProgramRunner<RunnerSettings>() {
        override fun getRunnerId() = executor.id
        override fun canRun(executorId: String, profile: RunProfile) = false
    }

    val project = configuration.project
    val runnerAndConfigurationSettings = RunnerAndConfigurationSettingsImpl(RunManagerImpl.getInstanceImpl(project), configuration)
    val environment = ExecutionEnvironment(executor, runner, runnerAndConfigurationSettings, project)

    // A configuration that yields no run state cannot be executed, so this fails fast rather than
    // waiting out the timeout.
    val state = (configuration.getState(executor, environment) ?: throw IllegalStateException("Run state was null"))
    state.execute(executor, runner)

    assert(pumpMessages(timeout, isDone)) { "Build callback was never executed in ${timeout.toMillis()}ms" }
}

/**
 * Runs the execution using a temporary fake "run config" on 'source projects' (i.e. solutions/csproj files)
 */
fun runFileBasedPublish(project: Project, timeout: Duration = Duration.ofSeconds(60), projectSelector: (Collection<MutableMap.MutableEntry<UUID, PublishableProjectModel>>) -> UUID = { it.single().key }, afterBuild: (File?) -> Unit) {
    // This wait uses its own fixed 60 seconds and is separate from the timeout parameter, which
    // only bounds the publish itself.
    if(!pumpMessages(Duration.ofSeconds(60)) { BuildHost.getInstance(project).ready.value }){
        throw IllegalStateException("Timeout of 60s while waiting for build host to get ready")
    }
    val solutionPublishConfig = project.solution.publishableProjectsModel
    // Plain var captured by the hooks below and read by the isDone lambda, which asserts it runs
    // on the dispatch thread.
    var buildDone = false
    val logger = Logger.getLogger("runFileBasedPublish")

    // Anonymous configuration type whose only real behavior is in the build hooks; the names are
    // empty and the factory id is this function's qualified name.
    val fakeConfig = object : PublishRunConfigurationOnFilesTypeBase<PublishRunConfigurationOnFilesSettingsBase>(
        displayName = "",
        factoryId = "com.jetbrains.rider.test.scriptingApi.ScriptingApi_PublishingKt.runFileBasedPublish",
        presentableName = "",
        schemaId = "",
        icon = null
    ){
        override fun getSettingsClass() = PublishRunConfigurationOnFilesSettingsBase::class.java

        // Left empty so the configuration is never rejected by validation.
        override fun checkConfiguration(project: Project, configuration: PublishRunConfiguration<PublishRunConfigurationOnFilesSettingsBase>) {
        }

        override fun actionsAfterBuild(publishRunConfiguration: PublishRunConfiguration<PublishRunConfigurationOnFilesSettingsBase>) {
            logger.info("actionsAfterBuild")
            // The temp folder is taken from the settings before the callback so it can be deleted
            // afterwards.
            val tempDir = publishRunConfiguration.settings.tempDir.toFile()
            try {
                // The flag is set before the callback, so the wait still ends if afterBuild
                // throws, and the finally block removes the folder either way.
                buildDone = true
                afterBuild(tempDir)
            } finally {
                tempDir.deleteRecursively()
            }
        }

        // On failure the callback receives null instead of a folder, and the base failure handling
        // still runs after it.
        override fun actionsOnFailedBuild(publishRunConfiguration: PublishRunConfiguration<PublishRunConfigurationOnFilesSettingsBase>) {
            logger.info("actionsOnFailedBuild")
            application.assertIsDispatchThread()

            try {
                buildDone = true
                afterBuild(null)
            } finally {
                super.actionsOnFailedBuild(publishRunConfiguration)
            }
        }

        override fun addExtraConfigurationItemsToMainTab(
                project: Project,
                panel: JPanel,
                lifetime: Lifetime,
                projectProperty: IPropertyView<PublishableProjectModel?>
        ): Nothing? = null
    }
    // The project uuid is chosen by projectSelector; the default takes single() of the entries and
    // throws unless exactly one publishable project exists.
    val configuration =  PublishRunConfiguration(
            project,
            PublishRunConfigurationFactory(fakeConfig, fakeConfig.configurationFactoryId),
            ""
    )

    (configuration.settings).uuid = projectSelector(solutionPublishConfig.publishableProjects.entries)
    executeConfiguration(configuration, timeout){
        application.assertIsDispatchThread()
        buildDone
    }
}

fun runPublishToFolder(project: Project, projectToPublishName: String? = null, timeout: Duration = Duration.ofSeconds(60),
                       configurePublishSettings: PublishToFolderSettings.() -> Unit) {
    val logger = Logger.getLogger("runPublishToFolder")

    // Must start on the dispatch thread, where the hooks and message pumping run.
    application.assertIsDispatchThread()
    val buildDone = AtomicBoolean()
    val successful = AtomicBoolean()

    val fakeConfigToRunOnAllPublishable = object : PublishToFolderRunConfigurationType() {
        // successful is set before buildDone, so once the wait sees buildDone true the success
        // flag is already final.
        override fun actionsAfterBuild(publishRunConfiguration: PublishRunConfiguration<PublishToFolderSettings>) {
            super.actionsAfterBuild(publishRunConfiguration)
            successful.set(true)
            buildDone.set(true)
        }

        // A failed build sets only buildDone, leaving successful false so the check after
        // execution fails the test.
        override fun actionsOnFailedBuild(publishRunConfiguration: PublishRunConfiguration<PublishToFolderSettings>) {
            logger.info("actionsOnFailedBuild")
            super.actionsOnFailedBuild(publishRunConfiguration)
            buildDone.set(true)
        }
    }
    val configuration = PublishRunConfiguration(
            project,
            PublishRunConfigurationFactory(fakeConfigToRunOnAllPublishable, fakeConfigToRunOnAllPublishable.configurationFactoryId),
            ""
    )

    val projects = project.solution.publishableProjectsModel.publishableProjects.entries
    // With a name, exactly one project must match it; without one, exactly one project must exist;
    // in both cases single() throws otherwise.
    val projectEntryToPublish = projectToPublishName?.let { projects.single { it.value.projectName == projectToPublishName } } ?: projects.single()
    configuration.settings.uuid = projectEntryToPublish.key
    (configuration.settings).configurePublishSettings()
    // The settings lambda has already been applied above, so it can override anything set on the
    // configuration before execution.
    executeConfiguration(configuration, timeout){buildDone.get()}

    // The build host's last log value is treated as a file path; its contents are logged only when
    // that value is non-empty, then the test fails.
    if(!successful.get()){
        val lastBuildLogText = BuildHost.getInstance(project).lastBuildLog.value
        if(lastBuildLogText.isNotEmpty()){
            frameworkLogger.warn("Last build log:\n${Paths.get(lastBuildLogText).readText()}")
        }

        Assert.fail("Publish wasn't successful")
    }
}

/**
 * @param [pathToProjectItem] relative roots to item.
 */
fun checkAvailabilityOfNewPubXml(project: Project, pathToProjectItem: Array<String>): Boolean {
    val dataContext = createDataContextFor(project, pathToProjectItem)

    // Throws if no action with this id is registered.
    val newPubXmlAction = ActionManager.getInstance().getAction("NewPubxmlFile")!!
    // Updating a clone leaves the action's shared template presentation unchanged; the enabled
    // state is read back from the clone.
    val presentation = newPubXmlAction.templatePresentation.clone()
    val actionEvent = AnActionEvent.createEvent(dataContext, presentation, "", ActionUiKind.NONE, null)
    newPubXmlAction.update(actionEvent)
    return presentation.isEnabled
}

fun getAvailablePublishConfigsInContextMenu(project: Project, pathToProjectItem: Array<String>): List<RiderContextPublishProvider> {
    // Throws if the found node is not a SolutionExplorerModelNode or has no entity.
    val node = findReq(pathToProjectItem, project) as SolutionExplorerModelNode

    return RiderContextPublishAction.getAvailableProviders(project, node.entity!!)
}
