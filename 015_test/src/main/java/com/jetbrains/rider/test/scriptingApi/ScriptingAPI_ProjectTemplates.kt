/*
 * Wraps template-driven project creation for tests in three suspend helpers: one expands a
 * template into a project at a given location, one builds a solution file from the project file
 * paths in an expansion info, and one opens a solution from an open-and-postprocess strategy.
 */
package com.jetbrains.rider.test.scriptingApi

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.application
import com.jetbrains.rd.ide.model.RdOpenSolutionAndPostprocess
import com.jetbrains.rider.model.RdExpandProjectTemplateInfo
import com.jetbrains.rider.model.RdExpandProjectTemplateResult
import com.jetbrains.rider.model.RdProjectTemplate
import com.jetbrains.rider.model.RdProjectTemplateSession
import com.jetbrains.rider.projectView.SolutionManager
import com.jetbrains.rider.projectView.projectTemplates.utils.ProjectTemplatesExpanderUtils
import com.jetbrains.rider.projectView.projectTemplates.utils.hasMultipleProjects
import com.jetbrains.rider.test.protocol.testProtocolHost

import java.io.File
import java.util.HashMap

suspend fun expandTemplateResult(session: RdProjectTemplateSession, template: RdProjectTemplate, location: ProjectTemplateLocation, parameters: HashMap<String, String>):
        RdExpandProjectTemplateResult {

    // The template supplies its own id and sdk, the second argument is null, and the final flag is
    // true when the template has multiple projects.
    return ProjectTemplatesExpanderUtils.expandProjectTemplate(session, null, template.id, template.sdk,
        location.projectName, location.projectDirectory, location.solutionDirectory, parameters, template.hasMultipleProjects())
}

suspend fun expandSolutionFile(solutionName: String, solutionDirectory: File, info: RdExpandProjectTemplateInfo): VirtualFile {
    // Each project file path string becomes a File, the fourth argument is an empty list, and the
    // application's test protocol host goes last.
    return ProjectTemplatesExpanderUtils.expandSolution(
        solutionName, solutionDirectory,
        info.projectFiles.map { java.io.File(it) },
        emptyList(), application.testProtocolHost)
}

/**
 * Passes null and false before the strategy.
 */
suspend fun openSolutionFromStrategy(solutionOpenStrategy: RdOpenSolutionAndPostprocess): Project =
    SolutionManager.openSolution(null, false, solutionOpenStrategy)
