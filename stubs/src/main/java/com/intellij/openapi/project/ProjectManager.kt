// Stand-in for the IDE platform's project manager (host code, not fetched): the list of open projects.
package com.intellij.openapi.project

import com.intellij.openapi.application.ApplicationManager
import java.util.concurrent.CopyOnWriteArrayList

open class ProjectManager {
  protected val projects = CopyOnWriteArrayList<Project>()
  val openProjects: Array<Project> get() = projects.toTypedArray()
  val defaultProject: Project by lazy { object : Project("Default", null) { override val isDefault get() = true } }

  companion object {
    @JvmStatic
    fun getInstance(): ProjectManager = ApplicationManager.getApplication().getService(com.intellij.openapi.project.ex.ProjectManagerEx::class.java)

    @JvmStatic
    val instanceIfCreated: ProjectManager?
      get() = ApplicationManager.getApplicationIfCreated()?.getServiceIfCreated(com.intellij.openapi.project.ex.ProjectManagerEx::class.java)
  }
}
