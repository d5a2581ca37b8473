// Stand-in for the IDE platform's command-line processing (host code, not fetched): a command line's exit code
// and message; a running IDE opens the folders a command line names as projects.
package com.intellij.ide

import com.intellij.openapi.project.ex.ProjectManagerEx
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import java.io.File

data class CliResult(val exitCode: Int, val message: String?) {
  companion object {
    @JvmField val OK = CliResult(0, null)
  }
}

object CommandLineProcessor {
  class Result(val future: Deferred<CliResult>)

  /** Opens each folder named (relative to [currentDirectory]) as a project; a missing one fails the command. */
  @JvmStatic
  fun processExternalCommandLine(args: List<String>, currentDirectory: String?): Result {
    val paths = args.filterNot { it.startsWith("-") }.map { File(it).let { f -> if (f.isAbsolute || currentDirectory == null) f else File(currentDirectory, it) } }
    val missing = paths.firstOrNull { !it.isDirectory }
    val result = if (missing != null) CliResult(1, "cannot open $missing")
      else CliResult.OK.also { paths.forEach { ProjectManagerEx.getInstanceEx().openProject(it.name, it.path) } }
    return Result(CompletableDeferred(result))
  }
}

/** Told when the IDE's main frame is up. */
interface AppLifecycleListener {
  fun appFrameCreated(commandLineArgs: List<String>) {}

  companion object {
    @JvmField val TOPIC: com.intellij.util.messages.Topic<AppLifecycleListener> =
      com.intellij.util.messages.Topic(AppLifecycleListener::class.java)
  }
}
