// Stand-in for the IDE platform's data context (host code, not fetched): named values an action reads.
package com.intellij.openapi.actionSystem

interface DataContext {
  fun getData(dataId: String): Any?

  companion object {
    @JvmField
    val EMPTY_CONTEXT: DataContext = MapDataContext(emptyMap())
  }
}

class MapDataContext(private val values: Map<String, Any?>) : DataContext {
  override fun getData(dataId: String): Any? = values[dataId]
}
