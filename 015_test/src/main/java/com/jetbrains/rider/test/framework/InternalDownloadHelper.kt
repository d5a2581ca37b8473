/*
 * Installs system credentials on first use and remembers success, then reads the auth token from a
 * JVM system property; the non-null variant throws when that property is unset.
 */
package com.jetbrains.rider.test.framework

import org.jetbrains.intellij.build.dependencies.DotNetPackagesCredentials

object InternalDownloadHelper {
  private var isCredentialsSet = false

  private fun setCredentialsIfNotSet() {
    if (!isCredentialsSet) {
      isCredentialsSet = DotNetPackagesCredentials.setupSystemCredentials()
    }
  }

  fun getSpaceAuthTokenOrNull(): String? {
    setCredentialsIfNotSet()
    return System.getProperty("jps.auth.spacePassword")
  }

  fun getSpaceAuthToken(): String {
    return getSpaceAuthTokenOrNull() ?: kotlin.error("Space auth token is not set")
  }
}
