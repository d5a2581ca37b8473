// Stand-in for the IDE platform's compound exception (host code, not fetched).
package com.intellij.util.lang

class CompoundRuntimeException(val exceptions: List<Throwable>) : RuntimeException(exceptions.joinToString("\n") { it.toString() }) {
  init { exceptions.forEach(::addSuppressed) }

  companion object {
    /** Nothing for no throwables; the one itself for one; a compound for more. */
    @JvmStatic
    fun throwIfNotEmpty(throwables: List<Throwable>) {
      when (throwables.size) {
        0 -> return
        1 -> throw throwables[0]
        else -> throw CompoundRuntimeException(throwables)
      }
    }
  }
}
