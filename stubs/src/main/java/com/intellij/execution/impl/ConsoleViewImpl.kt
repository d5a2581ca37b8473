// Stand-in for the IDE platform's console view (host code, not fetched): a panel over its editor; text printed is
// told to the change listeners until their disposable is disposed.
package com.intellij.execution.impl

import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.execution.ui.ExecutionConsole
import com.intellij.execution.ui.ObservableConsoleView
import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import java.util.concurrent.CopyOnWriteArrayList

open class ConsoleViewImpl(val editor: com.intellij.openapi.editor.Editor? = null) : javax.swing.JPanel(), ExecutionConsole, ObservableConsoleView {
  private val listeners = CopyOnWriteArrayList<ObservableConsoleView.ChangeListener>()

  fun addChangeListener(listener: ObservableConsoleView.ChangeListener, parent: Disposable) {
    listeners += listener
    Disposer.register(parent) { listeners -= listener }
  }

  fun print(text: String, type: ConsoleViewContentType) = listeners.forEach { it.textAdded(text, type) }
}
