/*
 * Marks an extracted zip archive's folder as a test tool root.
 */
package com.jetbrains.rider.test.tooling.packages

import com.jetbrains.rider.test.tooling.tools.TestTool
import java.io.File

class ZipFilePackage(root: File) : TestTool(root)
