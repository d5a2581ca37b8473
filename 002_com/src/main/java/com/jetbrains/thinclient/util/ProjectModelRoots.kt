package com.jetbrains.thinclient.util

import com.intellij.openapi.project.Project
import com.jetbrains.rd.ide.model.ProjectModel
import java.util.concurrent.ConcurrentHashMap

/** The protocol model roots of the projects the client shows: one model per project. */
object ProjectModelRoots {
  private val models = ConcurrentHashMap<Project, ProjectModel>()

  fun forProject(project: Project): ProjectModel = models.computeIfAbsent(project) { ProjectModel() }
}
