// Stand-in for the IDE's reactive protocol framework (host code, not fetched): a named protocol instance.
package com.jetbrains.rd.framework

open class Protocol(override val name: String) : IProtocol {
  override fun toString(): String = "Protocol($name)"
}
