// Stand-in for the IDE's C# indenter logger base (host code, not fetched): always enabled, prints to the console.
package com.jetbrains.rider.languages.fileTypes.csharp.indenter

import com.intellij.openapi.diagnostic.Logger

open class ConsoleIndentingLogger {
  open fun isEnabled(): Boolean = true

  open fun println(message: String) {
    kotlin.io.println(message)
  }

  companion object {
    @JvmStatic
    protected val LOG: Logger = Logger.getInstance(ConsoleIndentingLogger::class.java)
  }
}
