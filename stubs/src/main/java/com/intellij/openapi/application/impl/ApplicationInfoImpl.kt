// Stand-in for the IDE platform's product information (host code, not fetched): whether this is an early
// access build (system property idea.is.eap) and its version name (idea.version.name).
package com.intellij.openapi.application.impl

import com.intellij.openapi.application.ex.ApplicationInfoEx

class ApplicationInfoImpl private constructor() : ApplicationInfoEx() {
  val isEAP: Boolean get() = java.lang.Boolean.getBoolean("idea.is.eap")

  val versionName: String get() = System.getProperty("idea.version.name", "IDE")

  companion object {
    private val instance = ApplicationInfoImpl()

    @JvmStatic
    fun getShadowInstance(): ApplicationInfoImpl = instance
  }
}
