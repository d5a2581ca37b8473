// Stand-in for the IDE platform's showing container (host code, not fetched): the components a project shows
// outside its frame (popups sent elsewhere), per project.
package com.intellij.ide.ui

import com.intellij.openapi.project.Project
import java.awt.Component
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class ShowingContainer {
  val components = CopyOnWriteArrayList<Component>()

  fun add(component: Component) { components += component }
  fun remove(component: Component) { components -= component }

  companion object {
    private val containers = ConcurrentHashMap<Any, ShowingContainer>()
    private val noProject = Any()

    @JvmStatic
    fun getInstance(project: Project?): ShowingContainer = containers.getOrPut(project ?: noProject) { ShowingContainer() }
  }
}
