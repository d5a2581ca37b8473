// Stand-in for the IDE platform's product information (host code, not fetched): whether this is an early
// access build (system property idea.is.eap).
package com.intellij.openapi.application.impl

class ApplicationInfoImpl private constructor() {
  val isEAP: Boolean get() = java.lang.Boolean.getBoolean("idea.is.eap")

  companion object {
    private val instance = ApplicationInfoImpl()

    @JvmStatic
    fun getShadowInstance(): ApplicationInfoImpl = instance
  }
}
