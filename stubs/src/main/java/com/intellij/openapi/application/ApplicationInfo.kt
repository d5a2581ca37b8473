// Stand-in for the IDE platform's product information (host code, not fetched): read from system properties.
package com.intellij.openapi.application

import com.intellij.openapi.application.ex.ApplicationInfoEx

abstract class ApplicationInfo {
  companion object {
    private val instance: ApplicationInfo = object : ApplicationInfoEx() {}
    @JvmStatic fun getInstance(): ApplicationInfo = instance
  }
}
