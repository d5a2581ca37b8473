// Stand-in for the IDE platform's command-line starter base (host code, not fetched): the host calls start
// with the command line (the command name first) when the starter is chosen.
package com.intellij.openapi.application

abstract class ModernApplicationStarter {
  open val isHeadless: Boolean get() = false

  abstract suspend fun start(args: List<String>)
}
