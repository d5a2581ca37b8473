// Stand-in for the IDE's reactive protocol framework (host code, not fetched): the protocol handle.
package com.jetbrains.rd.framework

interface IProtocol {
  val name: String

  /** The scheduler the protocol's entities run on; a plain protocol runs everything at once. */
  val scheduler: com.jetbrains.rd.util.threading.IScheduler get() = com.jetbrains.rd.util.threading.SynchronousScheduler

  /** The transport, when the protocol has one. */
  val wire: Any? get() = null
}
