// Stand-in for the product frontend's pencils manager (host code, not fetched): the project's highlighting
// filters, initialized once the backend sent them (the stand-in backend's filters: inlay hints, code vision,
// spelling), and the switch for the feature: the registry key rider.pencils.enabled, as a system property.
package com.jetbrains.rider.pencils

import com.intellij.openapi.project.Project
import com.intellij.util.application
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rider.pencils.filters.PencilsFilter

class RiderPencilsManager(val project: Project) {
  val isInitialized = Property(false)
  val filters: Collection<PencilsFilter> = listOf(PencilsFilter("InlayHints", true), PencilsFilter("CodeVision", true), PencilsFilter("Spelling", false))

  init {
    application.invokeLater { isInitialized.value = true }
  }

  companion object {
    @JvmStatic
    fun isEnabled(): Boolean = System.getProperty("rider.pencils.enabled", "true").toBoolean()
  }
}
