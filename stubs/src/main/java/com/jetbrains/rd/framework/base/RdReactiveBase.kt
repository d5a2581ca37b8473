// Stand-in for the reactive framework's base of protocol entities (host code, not fetched): only its assert logger.
package com.jetbrains.rd.framework.base

import com.jetbrains.rd.util.Logger

open class RdReactiveBase {
  companion object {
    val logAssert: Logger = Logger("protocol.assert")
  }
}
