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

  /** The data context of [component]: the providers registered on it and its parents, then the set values. */
  fun getDataContext(component: java.awt.Component?): DataContext = object : DataContext {
    override fun getData(dataId: String): Any? {
      var c = component
      while (c != null) {
        providers[c]?.invoke(dataId)?.let { return it }
        c = c.parent
      }
      return values[dataId]
    }
  }

  companion object {
    private val providers = java.util.WeakHashMap<java.awt.Component, (String) -> Any?>()

    @JvmStatic
    fun registerDataProvider(component: java.awt.Component, provider: (String) -> Any?) {
      synchronized(providers) { providers[component] = provider }
    }

    @JvmStatic
    fun removeDataProvider(component: java.awt.Component) {
      synchronized(providers) { providers.remove(component) }
    }

    private val instance = DataManager()
    @JvmStatic
    fun getInstance(): DataManager = instance
  }
}
