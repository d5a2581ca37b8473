// Stand-in for the IDE platform's product names (host code, not fetched): from the system property
// idea.product.name.
package com.intellij.openapi.application

class ApplicationNamesInfo private constructor() {
  fun getFullProductName(): String = System.getProperty("idea.product.name", "IDE")

  companion object {
    private val instance = ApplicationNamesInfo()
    @JvmStatic fun getInstance(): ApplicationNamesInfo = instance
  }
}
