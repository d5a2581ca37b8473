package com.jetbrains.rider.test.contexts

import com.intellij.openapi.project.Project

/** The project whose project model a test checks, once it is open. */
class ProjectModelTestContext {
  var project: Project? = null
    private set

  fun setProject(project: Project) { this.project = project }
}
