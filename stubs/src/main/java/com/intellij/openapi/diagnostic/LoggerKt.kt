// Stand-in for the IDE platform's logger helpers (host code, not fetched).
package com.intellij.openapi.diagnostic

inline fun <reified T : Any> logger(): Logger = Logger.getInstance(T::class.java)

inline fun Logger.trace(message: () -> String) {
  if (isTraceEnabled) trace(message())
}

inline fun Logger.debug(message: () -> String) {
  if (isDebugEnabled) debug(message())
}
