// Stand-in for the IDE platform's user-data helper (host code, not fetched).
package com.intellij.openapi.util

import com.intellij.openapi.components.ComponentManager

/** The value under [key], made by [create] and stored when absent (not atomic). */
fun <T : Any> ComponentManager.getOrCreateUserDataUnsafe(key: Key<T>, create: () -> T): T =
  getUserData(key) ?: create().also { putUserData(key, it) }

/** Keeps values by key. */
open class UserDataHolderBase : UserDataHolder {
  private val data = java.util.concurrent.ConcurrentHashMap<Key<*>, Any>()

  @Suppress("UNCHECKED_CAST")
  override fun <T> getUserData(key: Key<T>): T? = data[key] as T?

  override fun <T> putUserData(key: Key<T>, value: T?) {
    if (value == null) data.remove(key) else data[key] = value
  }

  /** Puts [value] under [key] unless a value is there; gives the value kept. */
  @Suppress("UNCHECKED_CAST")
  fun <T : Any> putUserDataIfAbsent(key: Key<T>, value: T): T = data.putIfAbsent(key, value) as T? ?: value
}

/** Something that keeps values by key. */
interface UserDataHolder {
  fun <T> getUserData(key: Key<T>): T?
  fun <T> putUserData(key: Key<T>, value: T?)
}
