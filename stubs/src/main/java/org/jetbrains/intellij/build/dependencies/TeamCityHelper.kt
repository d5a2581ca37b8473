// Stand-in for the IDE build scripts' TeamCityHelper (host code): a build agent sets TEAMCITY_VERSION.
package org.jetbrains.intellij.build.dependencies

object TeamCityHelper {
  val isUnderTeamCity: Boolean get() = System.getenv("TEAMCITY_VERSION") != null
}
