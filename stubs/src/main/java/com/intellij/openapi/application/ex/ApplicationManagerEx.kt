// Stand-in for the IDE's extended application access (host code, not fetched).
package com.intellij.openapi.application.ex

import com.intellij.openapi.application.Application
import com.intellij.openapi.application.ApplicationManager

object ApplicationManagerEx {
  @JvmStatic
  fun getApplicationEx(): Application = ApplicationManager.getApplication()

  /** Whether the IDE runs under an integration test (system property idea.is.integration.test). */
  @JvmStatic
  fun isInIntegrationTest(): Boolean = java.lang.Boolean.getBoolean("idea.is.integration.test")
}
