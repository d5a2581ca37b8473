// Stand-in for the product's .NET runtime locator (host code, not fetched): the `dotnet` found on the PATH.
package com.jetbrains.rider

import com.jetbrains.rd.util.reactive.Property
import java.io.File

object NetCoreRuntime {
  val cliPath = Property(
    System.getenv("PATH").orEmpty().split(File.pathSeparator).map { File(it, "dotnet") }.firstOrNull { it.canExecute() }?.absolutePath ?: "dotnet"
  )
}
