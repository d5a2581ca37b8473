/*
 * Marks a local NuGet repository folder as a test tool root.
 */
package com.jetbrains.rider.test.tooling.packages

import com.jetbrains.rider.test.tooling.tools.TestTool
import java.io.File

class LocalNuGetRepoPackage(root: File) : TestTool(root) {

}
