package com.jetbrains.codeWithMe.model

import java.lang.reflect.Method

/**
 * [ReflectionIndex] as the Lux flush watchdog calls it. The key table is not in the source, so it resolves
 * nothing: it has only what its caller needs to compile, and every lookup throws.
 */
object MethodLookup {
  @JvmStatic fun arguments(vararg values: Any?): Array<Any?> =
    throw UnsupportedOperationException("MethodLookup resolves no arguments (key table not in the source)")

  @JvmStatic fun find(memberKey: Long, classKey: Long): Method = ReflectionIndex.method(memberKey, classKey)
}
