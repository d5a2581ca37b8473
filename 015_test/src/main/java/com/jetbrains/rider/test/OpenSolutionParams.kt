/*
 * Holds mutable options for opening a solution in a test: two nullable preprocessing hooks,
 * boolean flags, and three timeouts that each default to 60 seconds.
 */
package com.jetbrains.rider.test

import java.io.File
import java.time.Duration

class OpenSolutionParams() {
  var preprocessTempDirectory: ((File) -> Unit)? = null
  var preprocessSolutionFile: ((File) -> File)? = null
  //if true, persists caches between multiple solutions.
  var persistCaches: Boolean = false
  var addBomForNewFiles: Boolean = false
  var restoreNuGetPackages: Boolean = false
  var waitForCaches: Boolean = false
  var waitForSolutionBuilder: Boolean = false
  var waitForBackendTypingAssists = false
  var backendLoadedTimeout: Duration = Duration.ofSeconds(60)
  var projectModelReadyTimeout: Duration = Duration.ofSeconds(60)
  var initWithCachesTimeout: Duration = Duration.ofSeconds(60)


  var minimalCountProjectsMustBeLoaded: Int? = null

  var forceOpenInNewFrame: Boolean = false

  @Deprecated("Use @Solution(..., slnName=`xxx.sln`). This one will be deleted.")
  var overrideSolutionName: String? = null

  /**
   * The builder lambda runs on the new instance after the field defaults are set, so
   * OpenSolutionParams { waitForCaches = true } overrides only that flag.
   */
  @Suppress("unused")
  constructor(builder: OpenSolutionParams.() -> Unit) : this() {
    builder()
  }
}
