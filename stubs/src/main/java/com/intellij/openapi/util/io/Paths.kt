// Stand-in for the IDE platform's path helpers (host code, not fetched).
package com.intellij.openapi.util.io

import java.io.File

/** The path with forward slashes. */
val File.systemIndependentPath: String get() = path.replace('\\', '/')
