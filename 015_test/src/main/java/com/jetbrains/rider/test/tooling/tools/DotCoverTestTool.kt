/*
 * Wraps a dotCover root folder and points to its executable inside it.
 */
package com.jetbrains.rider.test.tooling.tools

import com.jetbrains.rider.test.scriptingApi.div
import java.io.File

class DotCoverTestTool(root: File) : TestTool(root) {

    val dotCoverExecutable: File
        get() = root / "dotcover.exe"
}
