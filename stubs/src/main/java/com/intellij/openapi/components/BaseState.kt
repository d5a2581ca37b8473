// Stand-in for the IDE's persisted state base (host code, not fetched): properties declared `by property(...)`
// keep their value and default, and are listed by name.
package com.intellij.openapi.components

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/** A property of a [BaseState]: its name, value and whether the value is its default. */
interface StoredProperty<T> : ReadWriteProperty<BaseState, T> {
  val name: String?
  fun isEqualToDefault(): Boolean
}

abstract class BaseState {
  private val properties = mutableListOf<StoredProperty<Any?>>()

  /** A property whose default is [defaultValue] (compared with `==`). */
  protected fun <T> property(defaultValue: T): PropertyProvider<T> = PropertyProvider(defaultValue) { it == defaultValue }

  /** A property starting at [initialValue] whose value counts as default when [isDefault] says so. */
  protected fun <T> property(initialValue: T, isDefault: (T) -> Boolean): PropertyProvider<T> = PropertyProvider(initialValue, isDefault)

  @Suppress("FunctionName")
  fun __getProperties(): List<StoredProperty<Any?>> = properties.toList()

  inner class PropertyProvider<T>(private val initial: T, private val isDefault: (T) -> Boolean) {
    @Suppress("UNCHECKED_CAST")
    operator fun provideDelegate(thisRef: BaseState, property: KProperty<*>): StoredProperty<T> =
      Stored(property.name, initial, isDefault).also { properties.add(it as StoredProperty<Any?>) }
  }

  private class Stored<T>(override val name: String, @Volatile private var value: T, private val isDefault: (T) -> Boolean) : StoredProperty<T> {
    override fun getValue(thisRef: BaseState, property: KProperty<*>): T = value
    override fun setValue(thisRef: BaseState, property: KProperty<*>, value: T) {
      this.value = value
    }
    override fun isEqualToDefault(): Boolean = isDefault(value)
  }
}
