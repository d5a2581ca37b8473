// Stand-in for the remote-UI DSL's margins (host code, not fetched).
package com.jetbrains.rd.ui.bedsl.dsl.util

class BeMargins(val left: Int, val top: Int, val right: Int, val bottom: Int)

object BeMarginsBuilder {
  @JvmStatic
  fun margin(left: Int, top: Int, right: Int, bottom: Int) = BeMargins(left, top, right, bottom)
}
