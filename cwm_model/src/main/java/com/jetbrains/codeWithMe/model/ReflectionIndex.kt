package com.jetbrains.codeWithMe.model

import java.lang.reflect.Method

/**
 * Reflective access by numeric keys (`ReflectionIndex`, `ReflectiveCalls`, `MemberLookup`, and `w` under its short
 * name) as the Kotlin parts and their callers (the licence verifier, the startup activity, the unattended host's
 * starters, the plug-in descriptor) call it. All reach [ReflectiveAccess], which resolves nothing: the table that maps
 * the keys to members is not in the source and is not rebuilt here, so every lookup throws.
 */
object ReflectionIndex {
  @JvmStatic fun method(memberKey: Long, classKey: Long): Method = ReflectiveAccess.method(memberKey, classKey)

  @JvmStatic fun arguments(key: Long): Array<Any?> = ReflectiveAccess.args(key)

  @JvmStatic fun args(vararg keys: Any?): Array<Any?> = ReflectiveAccess.args(*keys)

  @JvmStatic fun field(memberKey: Long, classKey: Long): java.lang.reflect.Field = ReflectiveAccess.field(memberKey, classKey)
}

/** [ReflectiveAccess] under its short name. */
@Suppress("ClassName")
object w : ReflectiveAccess() {
  @JvmStatic fun a(key: String): Array<Any?> = ReflectiveAccess.args(key)

  @JvmStatic fun d(memberKey: Long, classKey: Long): Method = ReflectiveAccess.method(memberKey, classKey)

  // Kotlin's spellings of ReflectiveAccess' statics a, c, d() (other JVM names: the statics keep theirs)
  @JvmStatic @JvmName("argsOf") fun a(first: Any?, vararg rest: Any?): Array<Any?> = ReflectiveAccess.a(first, *rest)

  @JvmStatic @JvmName("fieldOf") fun c(memberKey: Long, classKey: Long): java.lang.reflect.Field = ReflectiveAccess.field(memberKey, classKey)

  @JvmStatic @JvmName("noArgsOf") fun d(): Array<Any?> = ReflectiveAccess.noArgs()
}

/**
 * [ReflectiveAccess] as the licence client, the unattended host's starters, the editor host and the hover popup host
 * call it (Kotlin callers can't reach the Java statics through a subclass, so each spelling hands on); resolves
 * nothing either.
 */
object ReflectiveCalls {
  @JvmStatic fun args(vararg keys: Any?): Array<Any?> = ReflectiveAccess.args(*keys)
  @JvmStatic fun arguments(vararg keys: Any?): Array<Any?> = ReflectiveAccess.args(*keys)
  @JvmStatic fun packArguments(vararg keys: Any?): Array<Any?> = ReflectiveAccess.args(*keys)
  @JvmStatic fun callArguments(vararg keys: Any?): Array<Any?> = ReflectiveAccess.args(*keys)
  @JvmStatic fun noArgs(): Array<Any?> = ReflectiveAccess.noArgs()
  @JvmStatic fun noArguments(): Array<Any?> = ReflectiveAccess.noArgs()

  @JvmStatic fun method(memberKey: Long, classKey: Long): Method = ReflectiveAccess.method(memberKey, classKey)
  @JvmStatic fun resolve(memberKey: Long, classKey: Long): Method = ReflectiveAccess.method(memberKey, classKey)
  @JvmStatic fun resolveMethod(memberKey: Long, classKey: Long): Method = ReflectiveAccess.method(memberKey, classKey)
  @JvmStatic fun lookupMethod(memberKey: Long, classKey: Long): Method = ReflectiveAccess.method(memberKey, classKey)

  @JvmStatic fun field(memberKey: Long, classKey: Long): java.lang.reflect.Field = ReflectiveAccess.field(memberKey, classKey)
}

/** [ReflectiveAccess] as the plug-in descriptor reads its XML. */
object MemberLookup : ReflectiveAccess() {
  @JvmStatic fun elementArguments(element: org.w3c.dom.Element, key: Long): Array<Any?> = ReflectiveAccess.args(element, key)

  @JvmStatic fun nodeListArguments(nodes: org.w3c.dom.NodeList, key: Long): Array<Any?> = ReflectiveAccess.args(nodes, key)
}
