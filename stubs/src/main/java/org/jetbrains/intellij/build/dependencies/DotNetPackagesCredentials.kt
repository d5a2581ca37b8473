// Stand-in for the IDE build scripts' package-feed credentials setup (host code): no credentials
// are available here, so nothing is set and the setup reports failure.
package org.jetbrains.intellij.build.dependencies

object DotNetPackagesCredentials {
  @JvmStatic fun setupSystemCredentials(): Boolean = false
}
