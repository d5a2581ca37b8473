package com.jetbrains.rider.test.framework

import java.io.File
import java.util.Properties

/**
 * What a build agent tells the tests: TEAMCITY_VERSION marks a run on an agent and
 * TEAMCITY_BUILD_PROPERTIES_FILE names the build's property file (empty off an agent).
 */
object TeamCityHelper {
  val isUnderTeamCity: Boolean get() = System.getenv("TEAMCITY_VERSION") != null

  val systemProperties: Map<Any, Any> by lazy {
    val props = Properties()
    System.getenv("TEAMCITY_BUILD_PROPERTIES_FILE")?.let { File(it) }?.takeIf { it.isFile }?.reader()?.use { props.load(it) }
    props.toMap()
  }

  private fun property(name: String): String? = systemProperties[name] as String?

  val agentName: String? get() = property("agent.name")
  val teamCityAgentPlatform: String? get() = property("teamcity.agent.jvm.os.name")
  val checkoutDirectory: File? get() = property("teamcity.build.checkoutDir")?.let { File(it) }
  val tempDirectory: File? get() = property("teamcity.build.tempDir")?.let { File(it) }

  fun getTeamCityDefaultBranch(): String? = property("teamcity.build.vcs.branch.default") ?: property("teamcity.build.branch")
}
