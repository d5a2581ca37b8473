// Stand-in for the IDE platform's settings dialog (host code, not fetched): headless, the pages a dialog would
// show are recorded (the last dialog's page names) and printed.
package com.intellij.openapi.options

import com.intellij.openapi.project.Project

class ShowSettingsUtil private constructor() {
  @Volatile
  var lastShown: List<String> = emptyList()
    private set

  fun editConfigurable(project: Project?, configurable: Configurable): Boolean {
    show(listOf(configurable.displayName))
    return true
  }

  fun showSettingsDialog(project: Project?, vararg groups: ConfigurableGroup) =
    show(groups.flatMap { group -> group.configurables.map { it.displayName } })

  private fun show(pages: List<String>) {
    lastShown = pages
    println("[settings dialog] ${pages.joinToString()}")
  }

  companion object {
    private val instance = ShowSettingsUtil()

    @JvmStatic
    fun getInstance(): ShowSettingsUtil = instance
  }
}
