// Stand-in for the reactive framework's holder of the default error logger (host code, not fetched).
package com.jetbrains.rd.util

object RdDefaultErrorLoggerHolder {
  @JvmStatic val defaultErrorLogger: Logger = Logger("com.jetbrains.rd.util.RdDefaultErrorLogger")
}
