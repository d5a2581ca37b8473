// Stand-in for the product frontend's pencils settings (host code, not fetched): changes asked for are applied
// later on the UI thread (after the backend took them); the actual severity filter and the filter states then
// show them.
package com.jetbrains.rider.pencils.settings

import com.intellij.openapi.project.Project
import com.intellij.util.application
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rider.pencils.RiderSeverityFilters
import com.jetbrains.rider.pencils.SeverityFilter
import com.jetbrains.rider.pencils.filters.PencilsFilter
import java.util.concurrent.ConcurrentHashMap

class PencilsSettingsStorage(val project: Project) {
  class Configuration { val filtersEnabled = ConcurrentHashMap<String, Boolean>() }

  val actualSeverityFilter = Property(RiderSeverityFilters.ALL)
  val configuration = Configuration()

  fun changeSeverity(filter: SeverityFilter) = application.invokeLater { actualSeverityFilter.value = filter }

  fun changeState(filter: PencilsFilter, enabled: Boolean) = application.invokeLater { configuration.filtersEnabled[filter.id] = enabled }
}
