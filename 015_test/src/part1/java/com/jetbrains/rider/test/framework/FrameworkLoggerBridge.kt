// Part 1 only: framework/TestFrameworkBase.kt (which declares these) needs the IDE stand-ins of part 2
// and is not in the build yet. Delete this file when TestFrameworkBase.kt comes in.
package com.jetbrains.rider.test.framework

import com.intellij.openapi.diagnostic.Logger
import java.io.File

val frameworkLogger: Logger by lazy { Logger.getInstance("com.jetbrains.rider.test.framework") }

fun String.normalizeSeparators() = replace("\\", "/")

/** File("a").combine("b", "c") gives a/b/c. */
fun File.combine(vararg name: String) = name.fold(this) { acc, element -> File(acc, element) }
