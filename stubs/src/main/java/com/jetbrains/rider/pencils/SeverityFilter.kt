// Stand-in for the product frontend's pencils severity filters (host code, not fetched): the least severity
// whose highlightings the editor shows.
package com.jetbrains.rider.pencils

data class SeverityFilter(val displayName: String, val severity: Int)

object RiderSeverityFilters {
  @JvmField val ALL = SeverityFilter("All problems", 0)
  @JvmField val WARNINGS = SeverityFilter("Warnings and errors", 2)
  @JvmField val ERRORS = SeverityFilter("Errors", 3)
}
