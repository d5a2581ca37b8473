// Stand-in for the product's publish-to-folder configuration type and the context publish entries (host
// code, not fetched): after a successful publish the output is moved from the temp folder into the target
// folder (default: bin/publish beside the project); context providers say for which project they publish;
// the new-publish-profile action is enabled on the folder of a publishable project.
package com.jetbrains.rider.run.configurations.publishing

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.jetbrains.rider.model.publishableProjectsModel
import com.jetbrains.rider.projectView.solution
import com.jetbrains.rider.projectView.workspace.ProjectModelEntity
import com.jetbrains.rider.run.configurations.publishing.base.PublishRunConfiguration
import com.jetbrains.rider.run.configurations.publishing.base.PublishRunConfigurationSettingsBase
import com.jetbrains.rider.run.configurations.publishing.base.PublishRunConfigurationTypeBase
import java.io.File

open class PublishToFolderRunConfigurationType : PublishRunConfigurationTypeBase<PublishToFolderRunConfigurationType.PublishToFolderSettings>("PublishToFolder") {
  class PublishToFolderSettings : PublishRunConfigurationSettingsBase() {
    var targetFolder: String = ""
  }

  override fun getSettingsClass() = PublishToFolderSettings::class.java

  override fun actionsAfterBuild(publishRunConfiguration: PublishRunConfiguration<PublishToFolderSettings>) {
    val settings = publishRunConfiguration.settings
    val project = publishRunConfiguration.project.solution.publishableProjectsModel.publishableProjects.getValue(settings.uuid!!)
    val target = settings.targetFolder.ifEmpty { File(File(project.projectFilePath).parentFile, "bin/publish").path }
    settings.tempDir.toFile().copyRecursively(File(target), overwrite = true)
    settings.tempDir.toFile().deleteRecursively()
  }
}

interface RiderContextPublishProvider {
  fun isAvailable(project: Project, entity: ProjectModelEntity): Boolean

  companion object {
    val EP_NAME = ExtensionPointName<RiderContextPublishProvider>("com.intellij.rider.publishing.contextPublishProvider")
  }
}

object RiderContextPublishAction {
  fun getAvailableProviders(project: Project, entity: ProjectModelEntity): List<RiderContextPublishProvider> =
    RiderContextPublishProvider.EP_NAME.extensionList.filter { it.isAvailable(project, entity) }
}

class NewPubxmlFileAction : AnAction("Publish Profile") {
  override fun update(e: AnActionEvent) {
    val folder = CommonDataKeys.VIRTUAL_FILE.getData(e.dataContext)?.ioFile
    e.presentation.isEnabled = folder != null && e.project?.solution?.publishableProjectsModel?.publishableProjects?.values.orEmpty()
      .any { File(it.projectFilePath).parentFile == folder }
  }
}
