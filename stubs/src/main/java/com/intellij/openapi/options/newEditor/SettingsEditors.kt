// Stand-in for the IDE platform's settings editor (host code, not fetched): the dialog's panel that shows one
// selected page; the settings tree's project of a page; the request to refresh a page from outside.
package com.intellij.openapi.options.newEditor

import com.intellij.openapi.options.Configurable
import com.intellij.openapi.project.Project
import com.intellij.util.messages.Topic
import javax.swing.JPanel

open class SettingsEditor : JPanel() {
  var selected: Configurable? = null
    private set

  fun select(configurable: Configurable?) {
    selected = configurable
  }
}

object SettingsTreeView {
  /** The project of a project-level page, else [project]. */
  @JvmStatic
  fun prepareProject(project: Project?, configurable: Configurable?): Project? =
    (configurable as? ConfigurableProjectProvider)?.project ?: project
}

fun interface ExternalUpdateRequest {
  fun requestUpdate(configurable: Configurable)

  companion object {
    @JvmField val TOPIC = Topic("settings external update", ExternalUpdateRequest::class.java)
  }
}
