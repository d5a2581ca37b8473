// Stand-in for the IDE's reactive protocol framework (host code, not fetched): the protocol handle.
package com.jetbrains.rd.framework

interface IProtocol {
  val name: String
}
