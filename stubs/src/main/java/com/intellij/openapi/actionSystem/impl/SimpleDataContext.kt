// Stand-in for the IDE platform's simple data contexts (host code, not fetched): named values over a parent
// context, or a context that holds one project.
package com.intellij.openapi.actionSystem.impl

import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.DataKey
import com.intellij.openapi.project.Project

class SimpleDataContext private constructor(private val parent: DataContext?, private val values: Map<String, Any?>) : DataContext {
  override fun getData(dataId: String): Any? = if (dataId in values) values[dataId] else parent?.getData(dataId)

  class Builder {
    private var parent: DataContext? = null
    private val values = HashMap<String, Any?>()
    fun setParent(parent: DataContext?): Builder = apply { this.parent = parent }
    fun <T> add(key: DataKey<T>, value: T?): Builder = apply { values[key.name] = value }
    fun build(): DataContext = SimpleDataContext(parent, HashMap(values))
  }

  companion object {
    @JvmStatic
    fun builder(): Builder = Builder()

    @JvmStatic fun getProjectContext(project: Project?): DataContext = SimpleDataContext(null, mapOf(CommonDataKeys.PROJECT.name to project))
  }
}
