/*
 * Exposes the ASP.NET Core Module V2 DLL path under an IIS Express root.
 */
package com.jetbrains.rider.test.tooling.tools

import java.io.File

class IISExpressTestTool(root: File) : TestTool(root) {
    val aspNetCoreModule: File get() = root.resolve("Asp.Net Core Module/V2/aspnetcorev2.dll")
}
