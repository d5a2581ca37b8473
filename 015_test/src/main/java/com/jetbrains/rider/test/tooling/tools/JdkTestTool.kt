/*
 * Points at bin/java under a JDK root, with no .exe suffix added.
 */
package com.jetbrains.rider.test.tooling.tools

import com.jetbrains.rider.test.scriptingApi.div
import java.io.File

class JdkTestTool(root: File): TestTool(root) {
    val javaExecutable: File get() = root / "bin" / "java"
}
