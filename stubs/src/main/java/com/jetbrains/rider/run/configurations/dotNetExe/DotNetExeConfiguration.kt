// Stand-in for the product frontend's run configuration DotNetExeConfiguration (host code, not fetched).
package com.jetbrains.rider.run.configurations.dotNetExe

import com.intellij.execution.configurations.RunConfiguration
import com.intellij.openapi.project.Project
import com.jetbrains.rider.run.configurations.exe.DotNetExecutableParameters

class DotNetExeConfiguration(name: String, project: Project, val parameters: DotNetExecutableParameters) : RunConfiguration(name, project)
