// Stand-in for the IDE platform's typed data key (host code, not fetched): reads its value from a data context.
package com.intellij.openapi.actionSystem

class DataKey<T>(val name: String) {
  @Suppress("UNCHECKED_CAST")
  fun getData(dataContext: DataContext): T? = dataContext.getData(name) as T?

  /** Whether [dataId] names this key. */
  fun `is`(dataId: String): Boolean = dataId == name

  override fun toString() = name
}
