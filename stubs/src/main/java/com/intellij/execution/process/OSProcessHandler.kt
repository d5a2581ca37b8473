// Stand-in for the IDE platform's OS process handler (host code, not fetched): starts the real process,
// reads its output on a thread and tells the listeners, then its exit code.
package com.intellij.execution.process

import com.intellij.execution.configurations.GeneralCommandLine
import kotlin.concurrent.thread

open class OSProcessHandler(val process: Process, val commandLine: String) : ProcessHandler() {
  constructor(commandLine: GeneralCommandLine) : this(commandLine.createProcess(), commandLine.commandLineString)

  @Volatile private var started = false

  fun startNotify() {
    if (started) return
    started = true
    thread(name = "output of $commandLine", isDaemon = true) {
      process.inputStream.bufferedReader().forEachLine { notifyTextAvailable(it + "\n", ProcessOutputTypes.STDOUT) }
      notifyProcessTerminated(process.waitFor())
    }
  }

  override fun destroyProcess() {
    process.toHandle().descendants().forEach { it.destroy() }
    process.destroy()
  }

  override fun waitFor(timeoutMillis: Long): Boolean = process.waitFor(timeoutMillis, java.util.concurrent.TimeUnit.MILLISECONDS)

  override fun toString() = "OSProcessHandler(${process.pid()}: $commandLine)"
}
