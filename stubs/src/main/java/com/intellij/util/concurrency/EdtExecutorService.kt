// Stand-in for the IDE platform's executor on the Swing event thread (host code, not fetched).
package com.intellij.util.concurrency

import java.util.concurrent.Executor
import javax.swing.SwingUtilities

object EdtExecutorService : Executor {
  @JvmStatic fun getInstance(): Executor = this

  override fun execute(command: Runnable) = SwingUtilities.invokeLater(command)
}
