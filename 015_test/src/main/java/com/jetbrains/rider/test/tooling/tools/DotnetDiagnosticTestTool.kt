/*
 * Points to a diagnostics tool folder and exposes its canonical path as the executable.
 */
package com.jetbrains.rider.test.tooling.tools

import java.io.File

class DotnetDiagnosticTestTool(root: File) : TestTool(root) {
    val executable = root.canonicalPath
}
