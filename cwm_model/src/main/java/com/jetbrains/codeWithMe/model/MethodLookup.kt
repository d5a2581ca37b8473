package com.jetbrains.codeWithMe.model

import java.lang.reflect.Method

/**
 * [ReflectiveAccess] as the Lux flush watchdog calls it. The key table is not in the source, so it resolves
 * nothing: it has only what its caller needs to compile, and every lookup throws.
 */
object MethodLookup {
  @JvmStatic fun arguments(vararg values: Any?): Array<Any?> = ReflectiveAccess.args(*values)

  @JvmStatic fun find(memberKey: Long, classKey: Long): Method = ReflectiveAccess.method(memberKey, classKey)
}
