package com.jetbrains.codeWithMe.model

import java.lang.reflect.Method

/**
 * Reflective access by numeric keys. The table that maps the keys to members is not in the source and is not
 * rebuilt here, so this resolves nothing: it has only what its callers (`StunConnector`, 002's connection confirmation) need to compile, and
 * every lookup throws.
 */
object ReflectionBridge {
  /** The arguments of a reflective call that takes none. */
  @JvmStatic fun invocationArguments(): Array<Any?> = emptyArray()

  @JvmStatic fun resolveMethod(memberKey: Long, classKey: Long): Method =
    throw UnsupportedOperationException("ReflectionBridge resolves no member (key table not in the source): $memberKey/$classKey")

  @JvmStatic fun find(memberKey: Long, classKey: Long): Method = resolveMethod(memberKey, classKey)

  @JvmStatic fun args(vararg keys: Any?): Array<Any?> =
    throw UnsupportedOperationException("ReflectionBridge packs no arguments (key table not in the source)")
}
