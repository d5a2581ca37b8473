// Stand-in for the IDE platform's project-open activity (host code, not fetched): run once a project opens.
package com.intellij.openapi.startup

import com.intellij.openapi.project.Project

interface ProjectActivity {
  suspend fun execute(project: Project)
}
