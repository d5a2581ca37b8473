// Stand-in for the IDE platform's background progress (host code, not fetched): the task runs in the caller's
// coroutine while the title is shown (printed here).
package com.intellij.platform.ide.progress

import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope

suspend fun <T> withBackgroundProgress(project: Project, title: String, cancellable: Boolean, action: suspend CoroutineScope.() -> T): T {
  println("[progress] $title")
  return coroutineScope(action)
}
