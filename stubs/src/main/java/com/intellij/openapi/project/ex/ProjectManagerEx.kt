// Stand-in for the IDE platform's extended project manager (host code, not fetched): opens a project for a
// folder and closes it (its services are disposed, listeners told).
package com.intellij.openapi.project.ex

import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import java.util.concurrent.CopyOnWriteArrayList

class ProjectManagerEx : ProjectManager() {
  /** Told of each project opened and closed. */
  val openListeners = CopyOnWriteArrayList<(Project) -> Unit>()
  val closeListeners = CopyOnWriteArrayList<(Project) -> Unit>()

  fun openProject(name: String, basePath: String): Project {
    val project = Project(name, basePath)
    projects.add(project)
    openListeners.forEach { it(project) }
    return project
  }

  fun closeAndDispose(project: Project): Boolean {
    if (!projects.remove(project)) return false
    closeListeners.forEach { it(project) }
    project.dispose()
    return true
  }

  companion object {
    @JvmStatic
    fun getInstanceEx(): ProjectManagerEx = getInstance() as ProjectManagerEx
  }
}
