/*
 * Chooses which installed Unreal engines the tests run against. The frontend engine list is
 * fetched once, on first use. It is narrowed by the configured version list, or by the default
 * testing versions when none is configured, and then by the configured engine type. The lookup
 * helpers pick single engines from the result.
 */
package com.jetbrains.rider.test.unreal

import com.intellij.util.application
import com.jetbrains.rd.ide.model.UnrealEngine
import com.jetbrains.rd.ide.model.UnrealVersion
import com.jetbrains.rd.ide.model.unrealShellModel
import com.jetbrains.rider.test.framework.TestFrameworkSettings
import com.jetbrains.rider.test.framework.frameworkLogger
import com.jetbrains.rider.test.protocol.testProtocol
import com.jetbrains.rider.test.scriptingApi.basicallyEquals
import com.jetbrains.rider.test.scriptingApi.compareTo
import com.jetbrains.rider.test.scriptingApi.getInstalledEnginesFromFrontend
import java.time.Duration
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout

object UnrealTestingEngineList {
  /**
   * Getter for full list of engines from frontend
   */
  val installedEngineList: Array<UnrealEngine> by lazy { getInstalledEnginesFromFrontend().toTypedArray() }

  /**
   * Blocks the calling thread for up to 30 seconds, and withTimeout throws if the backend does not
   * answer in time.
   */
  private fun getInstalledEnginesFromBackend() = runBlocking {
    withTimeout(Duration.ofSeconds(30).toMillis()) {
      application.testProtocol.unrealShellModel.getListOfEngines.startSuspending(Unit)
    }
  }

  /**
   * List of engines by their versions, which will be tested
   */
  val testingEngines = installedEngineList.filter { eng ->
    val versions = if (TestFrameworkSettings.Unreal.engineVersionList.isNotEmpty()) {
      if (TestFrameworkSettings.Unreal.engineVersionList.contains("latest")) {
        // Any "latest" entry overrides the other configured versions and selects the
        // highest-versioned installed build. The !! throws if no installed build exists.
        arrayOf(installedEngineList.filter {engine ->  engine.isInstalledBuild}.maxWithOrNull{ v1, v2 -> v1.version.compareTo(v2.version)}!!.version)
      } else TestFrameworkSettings.Unreal.engineVersionList
        .map { version ->
          val (major, minor) = version.split('.').map { it.toInt() }
          UnrealVersion(major, minor, 0)
        }
        .toTypedArray()
    } else UnrealConstants.testingVersions


    // Keeps an engine if any selected version matches it. The next filter keeps source builds for
    // "source", every engine for "all", and installed builds for any other value.
    versions.any { v -> v.basicallyEquals(eng.version) }
  }.filter { eng ->
    when (TestFrameworkSettings.Unreal.engineType) {
      "source" -> !eng.isInstalledBuild
      "all" -> true
      else -> eng.isInstalledBuild
    }
  }

  /**
   * When several engines match, such as a source build and an installed build, the first one in
   * list order wins.
   */
  fun getLatestEngine() = testingEngines.firstOrNull { it.version.basicallyEquals(UnrealConstants.unrealLatest) } ?: throw Exception("No engine found. Avaliable engines: $testingEngines")
  fun getPreviousEngine() = testingEngines.firstOrNull { it.version.basicallyEquals(UnrealConstants.unrealPrevious) } ?: throw Exception("No engine found. Avaliable engines: $testingEngines")
  fun getPreviousMajorEngine() = testingEngines.firstOrNull { it.version.basicallyEquals(UnrealConstants.unrealPreviousMajor) } ?: throw Exception("No engine found. Avaliable engines: $testingEngines")
  fun findEngine (version: UnrealVersion, isInstalledBuild :Boolean = true): UnrealEngine {
    frameworkLogger.info("Getting engine $version from " + (if (isInstalledBuild) "EGS" else "source"))
    // Searches the full installed list, not testingEngines. singleOrNull also yields null when
    // more than one engine matches, so !! then throws.
    val engine = installedEngineList.singleOrNull { it.version.basicallyEquals(version) && it.isInstalledBuild == isInstalledBuild }

    if (engine == null) frameworkLogger.error("Engine version $version not found in the list: ${testingEngines.joinToString()}")

    return engine!!
  }
}
