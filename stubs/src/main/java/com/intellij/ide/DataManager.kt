// Stand-in for the IDE platform's data manager (host code, not fetched): the data context of the focused
// component; the stand-in host has no focused component, so values set with setData make the context.
package com.intellij.ide

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.MapDataContext
import java.util.concurrent.ConcurrentHashMap

class DataManager private constructor() {
  private val values = ConcurrentHashMap<String, Any>()

  fun setData(dataId: String, value: Any?) {
    if (value == null) values.remove(dataId) else values[dataId] = value
  }

  val dataContext: DataContext get() = MapDataContext(HashMap(values))

  /** The data context of [component]: the same values (no component provides data here). */
  fun getDataContext(component: java.awt.Component?): DataContext = dataContext

  companion object {
    private val instance = DataManager()
    @JvmStatic
    fun getInstance(): DataManager = instance
  }
}
