// Stand-in for the frontend test framework's gold-file helpers (host code).
package com.jetbrains.rdclient.testFramework

import java.io.File

/** "dir/test.cs" -> "dir/test.gold". */
fun File.getGoldFile(): File = File(parent, nameWithoutExtension + ".gold")

fun String.normalizeLineEndings(): String = replace("\r\n", "\n")
