package com.jetbrains.rider.test

import com.intellij.openapi.application.PathManager
import java.nio.file.Path
import java.nio.file.Paths
import kotlin.io.path.absolutePathString
import kotlin.io.path.exists
import kotlin.io.resolve

object RiderBackend {
  private const val RIDER_BACKEND_DIR_NAME = "Bin.RiderBackend"
  private const val RIDER_BACKEND_DIR_NAME_IN_DISTRIBUTION = "ReSharperHost"

  fun getRiderBackendDir(): Path {
    // The environment value is returned without checking that the path exists.
    System.getenv("RESHARPER_HOST_BIN")?.let { return Paths.get(it) }
    val binRiderBackendFromSources = TestDirectories.dotnetDirectory.resolve(RIDER_BACKEND_DIR_NAME).toPath()
    if (binRiderBackendFromSources.exists()) {
      return binRiderBackendFromSources
    }

    val binRiderBackendInDistribution = Paths.get(PathManager.getLibPath()).resolve(
      RIDER_BACKEND_DIR_NAME_IN_DISTRIBUTION)
    if (binRiderBackendInDistribution.exists()) {
      return binRiderBackendInDistribution
    }

    // The message names only the sources path, though the distribution path was also tried.
    error("Rider backend directory: '${binRiderBackendFromSources.absolutePathString()}' not exists.")
  }
}
