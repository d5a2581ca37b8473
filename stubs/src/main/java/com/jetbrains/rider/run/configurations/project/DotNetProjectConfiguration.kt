// Stand-in for the product frontend's run configuration DotNetProjectConfiguration (host code, not fetched).
package com.jetbrains.rider.run.configurations.project

import com.intellij.execution.configurations.RunConfiguration
import com.intellij.openapi.project.Project
import com.jetbrains.rider.run.configurations.exe.DotNetExecutableParameters

class DotNetProjectConfiguration(name: String, project: Project, val parameters: DotNetExecutableParameters) : RunConfiguration(name, project)
