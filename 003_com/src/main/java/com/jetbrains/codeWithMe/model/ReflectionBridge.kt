package com.jetbrains.codeWithMe.model

import java.lang.reflect.Method

/**
 * [ReflectiveAccess] as `StunConnector` and 002's connection confirmation call it. The table that maps the keys to
 * members is not in the source and is not rebuilt here, so this resolves nothing: every lookup throws.
 */
object ReflectionBridge {
  /** The arguments of a reflective call that takes none. */
  @JvmStatic fun invocationArguments(): Array<Any?> = ReflectiveAccess.noArgs()

  @JvmStatic fun resolveMethod(memberKey: Long, classKey: Long): Method = ReflectiveAccess.method(memberKey, classKey)

  @JvmStatic fun find(memberKey: Long, classKey: Long): Method = ReflectiveAccess.method(memberKey, classKey)

  @JvmStatic fun args(vararg keys: Any?): Array<Any?> = ReflectiveAccess.args(*keys)
}
