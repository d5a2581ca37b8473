package com.jetbrains.rider.test.tooling.tools

import java.io.File

/** A prepared tool or package: the folder it was unpacked or found in. */
open class TestTool(val root: File) {
  override fun toString() = "${javaClass.simpleName}($root)"
}
