/*
 * Marks a prepared NuGet fallback folder as a test tool root.
 */
package com.jetbrains.rider.test.tooling.packages

import com.jetbrains.rider.test.tooling.tools.TestTool
import java.io.File

class NuGetFallbackFolderPackage(root: File) : TestTool(root) {

}
