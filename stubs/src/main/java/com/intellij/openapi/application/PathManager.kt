// Stand-in for the IDE platform's PathManager (host code): folders given by the idea.* system
// properties, defaulting to folders under the temp directory.
package com.intellij.openapi.application

import java.io.File
import java.nio.file.Path

object PathManager {
  private fun tempDefault(name: String) = File(System.getProperty("java.io.tmpdir"), "idea-$name").path

  @JvmStatic fun getSystemPath(): String = System.getProperty("idea.system.path") ?: tempDefault("system")
  @JvmStatic fun getConfigPath(): String = System.getProperty("idea.config.path") ?: tempDefault("config")
  @JvmStatic fun getLibPath(): String = System.getProperty("idea.lib.path") ?: File(getHomePath() ?: System.getProperty("user.dir"), "lib").path
  @JvmStatic fun getLogPath(): String = System.getProperty("idea.log.path") ?: File(getSystemPath(), "log").path
  @JvmStatic fun getLogDir(): Path = Path.of(getLogPath())
  @JvmStatic fun getConfigDir(): Path = Path.of(getConfigPath())
  /** The config folder the IDE was started with (no other here). */
  @JvmStatic fun getOriginalConfigDir(): Path = getConfigDir()
  @JvmStatic fun getHomePath(): String? = System.getProperty("idea.home.path")

  /** The idea.home.path folder; without it the working directory stands for the host's home. */
  @JvmStatic fun getHomeDirFor(aClass: Class<*>): Path? = Path.of(getHomePath() ?: System.getProperty("user.dir"))
}
