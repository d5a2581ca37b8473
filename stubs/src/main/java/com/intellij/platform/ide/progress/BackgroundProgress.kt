// Stand-in for the IDE platform's background progress (host code, not fetched): the task runs in the caller's
// coroutine; its title goes to the log.
package com.intellij.platform.ide.progress

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope

suspend fun <T> withBackgroundProgress(project: Project, title: String, cancellable: Boolean = true, action: suspend CoroutineScope.() -> T): T {
  Logger.getInstance("#com.intellij.platform.ide.progress").info("$title (project ${project.name}, cancellable $cancellable)")
  return coroutineScope(action)
}
