// Stand-in for the IDE platform's project (host code, not fetched): a named project folder that holds its services.
package com.intellij.openapi.project

import com.intellij.openapi.components.ComponentManager

open class Project(val name: String, val basePath: String?) : ComponentManager() {
  open val isDefault: Boolean get() = false
  val messageBus = com.intellij.util.messages.MessageBus()

  override fun toString() = "Project($name)"
}
