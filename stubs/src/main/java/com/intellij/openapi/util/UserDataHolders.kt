// Stand-in for the IDE platform's user-data helper (host code, not fetched).
package com.intellij.openapi.util

import com.intellij.openapi.components.ComponentManager

/** The value under [key], made by [create] and stored when absent (not atomic). */
fun <T : Any> ComponentManager.getOrCreateUserDataUnsafe(key: Key<T>, create: () -> T): T =
  getUserData(key) ?: create().also { putUserData(key, it) }
