// Stand-in for the IDE platform's extended application (host code, not fetched): adds the save switch.
package com.intellij.openapi.application.ex

import com.intellij.openapi.application.Application

open class ApplicationEx : Application() {
  @Volatile var isSaveAllowed: Boolean = false
}
