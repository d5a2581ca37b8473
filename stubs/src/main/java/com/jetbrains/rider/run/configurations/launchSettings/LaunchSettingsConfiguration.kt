// Stand-in for the product frontend's launch-settings run configuration (host code, not fetched): it may run
// under IIS Express, whose executable can be overridden.
package com.jetbrains.rider.run.configurations.launchSettings

import com.intellij.execution.configurations.RunConfiguration
import com.intellij.openapi.project.Project

class LaunchSettingsConfigurationParameters(val iisExpressExecutableOverride: String?)

class LaunchSettingsConfiguration(name: String, project: Project, val parameters: LaunchSettingsConfigurationParameters) : RunConfiguration(name, project)
