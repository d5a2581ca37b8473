// Part 1 only: scriptingApi/ScriptingAPI_Base.kt (which declares this) needs the IDE stand-ins of
// part 2 and is not in the build yet. Delete this file when ScriptingAPI_Base.kt comes in.
package com.jetbrains.rider.test.scriptingApi

import java.io.File

operator fun File.div(other: String): File = File(this, other)
