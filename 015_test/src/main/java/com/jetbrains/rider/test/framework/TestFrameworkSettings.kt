/*
 * Resolves test-run settings in a fixed order: the process environment first, then a
 * rider-test.env file in the home directory found for this class, then a built-in default. Nested
 * objects group the settings by area. Properties with initializers are read once, when their
 * object is first used. Properties with getters are read again on every access.
 * Mutes.ignoreMutesListEnvVar can be reassigned, and its derived getters follow the new value.
 */
package com.jetbrains.rider.test.framework

import com.intellij.execution.envFile.parseEnvFile
import com.intellij.openapi.application.PathManager
import com.intellij.openapi.util.SystemInfo
import com.intellij.util.SystemProperties
import com.jetbrains.rider.model.SnapshotKind

object TestFrameworkSettings {
  const val ENV_FILE_NAME = "rider-test.env"
  /**
   * Evaluated once when the object is first initialized, so later changes to the environment or
   * the env file have no effect here.
   */
  val checkProjectLeaks = getEnvBoolean("CHECK_PROJECT_LEAKS", false)
  val memoryDumpThreshold = getEnvInt("MEMORY_DUMP_THRESHOLD", 5)

  val additionalRegistryKeys: String
    get() = getEnvString("RIDER_TESTS_REGISTRY", "")

  /**
   * Only used on Windows, and only a single letter is accepted, which is then uppercased: "d"
   * becomes "D", while "dd" or "1" become "".
   */
  val shortTestPathByVirtualDisk: String
    get() = if (!SystemInfo.isWindows) "" else
      getEnvString("SHORT_TEST_PATH_BY_VIRTUAL_DISK", "")
        .takeIf { it.length == 1 && it.first().isLetter() }
        ?.uppercase()
      ?: ""

  private fun getEnvString(name: String, defaultValue: String): String {
    // The ?: operator only falls through on null, so an environment variable that is set but empty
    // still overrides the env file.
    return System.getenv(name) ?: getFromRiderTestEnvFile(name) ?: defaultValue
  }

  private fun getEnvBoolean(name: String, defaultValue: Boolean): Boolean {
    // toBoolean gives true only for "true" in any case, and any other text gives false without
    // falling back to the file.
    return System.getenv(name)?.toBoolean() ?: getFromRiderTestEnvFile(name)?.toBoolean() ?: defaultValue
  }

  private fun getEnvInt(name: String, defaultValue: Int): Int {
    // A non-numeric value makes toInt throw NumberFormatException during object initialization.
    return System.getenv(name)?.toInt() ?: getFromRiderTestEnvFile(name)?.toInt() ?: defaultValue
  }

  /**
   * Reads and parses the file again on every call. Returns null when the home directory is not
   * found, the file is missing, or the key is absent.
   */
  private fun getFromRiderTestEnvFile(name: String): String? {
    val homePath = PathManager.getHomeDirFor(TestFrameworkSettings::class.java)
    return homePath
      ?.toFile()
      ?.resolve(ENV_FILE_NAME)
      ?.let { if (it.exists()) parseEnvFile(it.readText()) else null }
      ?.get(name)
  }

  object NugetFallBack {
    /**
     * Whether all packages of the NuGet fallback folder should be dumped into build artifacts.
     */
    val isDumpNugetPackagesList: Boolean
      get() = SystemProperties.getBooleanProperty("dumpNuGetCacheFolderInArtifacts", false)

    /**
     * Whether the content of the NuGet fallback folder should be reset.
     */
    val isResetNuGetFallbackFolder: Boolean
      get() = getEnvBoolean("ResetNuGetFallbackFolder", false)
  }

  object Retry {
    // Flag for retrying failed tests
    val retryEnabled = System.getenv("ENABLE_TEST_RETRY")?.toBoolean() ?: false
    /**
     * -1 means this is not a retry, so the postfix is empty; an attempt number of 2 gives
     * "_retry_2".
     */
    val retryAttemptNum = SystemProperties.getIntProperty("retryAttemptNum", -1)
    val retryPostfix: String by lazy {
      if (retryAttemptNum > -1) "_retry_$retryAttemptNum" else ""
    }

  }
  object Reports {
    val buildPerforatorReportHtml: Boolean = System.getenv("BUILD_PERFORATOR_REPORT_HTML")?.toBoolean() ?: false
  }
  object Mutes {
    var ignoreMutesListEnvVar: String = getEnvString("IGNORE_MUTES", "")
    val isAllMutesIgnored: Boolean
      get() = ignoreMutesListEnvVar == "*"
    val ignoreMutesList: List<String>
      get() {
        return when {
          // The empty case is needed because "".split(";") would return [""] rather than an empty
          // list; "A;B" gives [A, B].
          ignoreMutesListEnvVar.isEmpty() -> listOf()
          else -> ignoreMutesListEnvVar.split(";")
        }
      }
  }
  object Profiling {
    val testProfilingKind = getEnvString("RIDER_TESTS_PROFILING_KIND", "")
    val enableFrontendProfiling = (testProfilingKind == "Frontend")
    /**
     * Matches any SnapshotKind name ignoring case, whereas the frontend check needs the exact text
     * "Frontend".
     */
    val enableBackendProfiling = SnapshotKind.values().any { it.name.equals(testProfilingKind, ignoreCase = true) }
    val asyncProfilingOptions: String = getEnvString("RIDER_TESTS_ASYNC_PROFILING_OPTIONS", "")
  }

  object Unreal {
    val engineType = getAndValidateEngineType("USE_UNREAL_ENGINE_TYPE", "egs")

    private fun getAndValidateEngineType(name: String, defaultValue: String): String {
      val envVar = getEnvString(name, defaultValue).lowercase()
      // Unknown values fall back to the default, so "Git" gives "egs".
      return listOf("egs", "source", "all").firstOrNull { it == envVar } ?: defaultValue.lowercase()
    }

    val engineVersionList = getAndValidateEngineVersion("USE_UNREAL_ENGINE_VERSIONS", listOf())
    private fun getAndValidateEngineVersion(name: String, defaultValue: List<String>): List<String> {
      val envVar = getEnvString(name, "").lowercase()

      return when {
        envVar.isEmpty() -> defaultValue
        envVar == "latest" -> listOf(envVar)
        else -> {
          // Only major.minor entries are kept, so "5.3;5.4,latest" gives [5.3, 5.4]; "latest" is
          // honoured only as the whole value.
          envVar.split(",", ";").filter { it.matches(Regex("^\\d+\\.\\d+$")) }
        }
      }
    }
  }
}
