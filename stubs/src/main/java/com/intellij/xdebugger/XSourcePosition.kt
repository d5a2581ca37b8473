// Stand-in for the IDE platform's debugger source position (host code, not fetched): a file, a 0-based line
// and an offset.
package com.intellij.xdebugger

import com.intellij.openapi.vfs.VirtualFile

interface XSourcePosition {
  val file: VirtualFile
  val line: Int
  val offset: Int
}
