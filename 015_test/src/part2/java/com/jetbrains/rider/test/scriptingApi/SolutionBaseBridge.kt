// Part 2 bridge: scriptingApi/ScriptingAPI_Solution_Base.kt (which declares these) needs the patch-engine
// and daemon waits of WaitForTypingSession.kt and ScriptingAPI_Editor_Base.kt and is not in the build yet.
// Delete this file when it comes in. Each fails plainly until then (OpenSolutionParams asks for none of
// these waits by default).
package com.jetbrains.rider.test.scriptingApi

import com.intellij.openapi.project.Project
import java.time.Duration

fun waitFullStartup(project: Project, timeout: Duration = Duration.ofSeconds(60), commitDocs: Boolean = true) {
  throw UnsupportedOperationException("waitFullStartup: ScriptingAPI_Solution_Base.kt is not in the build yet")
}

fun waitSolutionBuilderIsReady(project: Project, timeout: Duration = Duration.ofSeconds(60)) {
  throw UnsupportedOperationException("waitSolutionBuilderIsReady: ScriptingAPI_Solution_Base.kt is not in the build yet")
}

fun waitForBackendTypingAssists(project: Project, timeout: Duration = Duration.ofSeconds(60)) {
  throw UnsupportedOperationException("waitForBackendTypingAssists: ScriptingAPI_Solution_Base.kt is not in the build yet")
}
