package com.jetbrains.dotCover

import com.intellij.openapi.project.Project
import com.jetbrains.rider.model.dotCoverModel
import com.jetbrains.rider.projectView.solution

/** The coverage plug-in's project service: the backend's coverage workspaces, browser, filter settings and indicator. */
class RiderDotCoverService(val project: Project) {
  private val model get() = project.solution.dotCoverModel
  val workspaces get() = model.workspaces
  val solutionCoverageBrowser get() = model.solutionCoverageBrowser
  val settingsHost get() = model.settingsHost
  val statusBarIndicatorHost get() = model.statusBarIndicatorHost

  companion object {
    @JvmStatic
    fun getInstance(project: Project): RiderDotCoverService = project.getService(RiderDotCoverService::class.java)

    @JvmStatic
    fun isAvailable(): Boolean =
      RiderDotCoverService::class.java.classLoader.getResources("META-INF/plugin.xml").asSequence()
        .any { url -> url.openStream().use { String(it.readAllBytes()).contains(RiderDotCoverService::class.java.name) } }
  }
}
