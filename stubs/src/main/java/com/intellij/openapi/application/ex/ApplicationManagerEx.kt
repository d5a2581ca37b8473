// Stand-in for the IDE's extended application access (host code, not fetched).
package com.intellij.openapi.application.ex

import com.intellij.openapi.application.Application
import com.intellij.openapi.application.ApplicationManager

object ApplicationManagerEx {
  @JvmStatic
  fun getApplicationEx(): Application = ApplicationManager.getApplication()
}
