// Stand-in for the IDE platform's default starter (host code, not fetched): after the application is up it
// tells the frame listeners and opens the projects the command line names.
package com.intellij.idea

import com.intellij.ide.AppLifecycleListener
import com.intellij.ide.CliResult
import com.intellij.ide.CommandLineProcessor
import com.intellij.openapi.application.Application
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ModernApplicationStarter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope

open class IdeStarter : ModernApplicationStarter() {
  override suspend fun start(args: List<String>) = coroutineScope {
    val publisher = object : AppLifecycleListener {}
    openProjectIfNeeded(args, ApplicationManager.getApplication(), this, publisher)
  }

  protected open suspend fun openProjectIfNeeded(args: List<String>, app: Application, coroutineScope: CoroutineScope, publisher: AppLifecycleListener) {
    publisher.appFrameCreated(args)
    processExternalCommandLine(args.drop(1), null)
  }

  override fun canProcessExternalCommandLine(): Boolean = true

  override suspend fun processExternalCommandLine(args: List<String>, currentDirectory: String?): CliResult? =
    CommandLineProcessor.processExternalCommandLine(args, currentDirectory).future.await()
}
