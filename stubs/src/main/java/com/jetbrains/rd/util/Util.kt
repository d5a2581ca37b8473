// Stand-in for the reactive framework's logger and timing helpers (host code, not fetched).
package com.jetbrains.rd.util

class Logger(val category: String) {
  private val jul = java.util.logging.Logger.getLogger(category)
  fun error(message: Any?) = jul.severe(message.toString())
  fun error(message: Any?, throwable: Throwable?) = jul.log(java.util.logging.Level.SEVERE, message.toString(), throwable)
}

inline fun Logger.error(message: () -> Any?) = error(message())

inline fun measureTimeMillis(block: () -> Unit): Long {
  val start = System.currentTimeMillis()
  block()
  return System.currentTimeMillis() - start
}
