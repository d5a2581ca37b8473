// Stand-in for the IDE platform's restarter (host code, not fetched): keeps the arguments a restart passes on.
package com.intellij.util

object Restarter {
  @Volatile
  var mainAppArgs: List<String> = emptyList()
    private set

  @JvmStatic
  fun setMainAppArgs(args: List<String>) { mainAppArgs = args.toList() }
}
