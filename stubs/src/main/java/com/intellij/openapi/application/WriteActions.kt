// Stand-in for the IDE platform's write actions (host code, not fetched): run under the application's write
// action on its UI thread.
package com.intellij.openapi.application

import com.intellij.util.ThrowableRunnable

object WriteAction {
  @JvmStatic fun <E : Throwable> runAndWait(action: ThrowableRunnable<E>) =
    ApplicationManager.getApplication().runWriteAction<Unit> { action.run() }
}

fun <T> runWriteAction(action: () -> T): T = ApplicationManager.getApplication().runWriteAction(action)
