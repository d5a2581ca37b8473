/*
 * Groups a project's name with its project and solution directories.
 */
package com.jetbrains.rider.test.scriptingApi

import java.io.File

data class ProjectTemplateLocation(val projectName: String, val projectDirectory: File, val solutionDirectory: File)
