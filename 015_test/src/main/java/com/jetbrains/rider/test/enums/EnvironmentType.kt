package com.jetbrains.rider.test.enums

import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.idea.AppMode
import com.jetbrains.rider.test.framework.InternalDownloadHelper
import org.jetbrains.intellij.build.dependencies.TeamCityHelper

enum class EnvironmentType {

  /** Like [INTERNAL] but forbids executing on TeamCity. */
  LOCAL,

  /** Starts if [AppMode.isRunningFromDevBuild] || [PluginManagerCore.isRunningFromSources] || [TeamCityHelper.isUnderTeamCity] || system has token to Space. */
  INTERNAL,

  /** Starts everywhere. */
  ALL;

  /**
   * True when the current process may run tests tagged with this environment.
   */
  fun matchSystem(): Boolean {
    return when (this) {
      ALL -> true
      INTERNAL -> PluginManagerCore.isRunningFromSources() || AppMode.isRunningFromDevBuild()
                  || TeamCityHelper.isUnderTeamCity
                  || InternalDownloadHelper.getSpaceAuthTokenOrNull() != null
      // Reuses the INTERNAL check, so LOCAL only differs by refusing TeamCity.
      LOCAL -> INTERNAL.matchSystem() && !TeamCityHelper.isUnderTeamCity
    }
  }
}
