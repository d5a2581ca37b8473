// Stand-in for the IDE platform's consoles (host code, not fetched): a run tab's console; an observable console
// tells its listeners the text printed, with its kind.
package com.intellij.execution.ui

interface ExecutionConsole

class ConsoleViewContentType(val name: String) {
  companion object {
    @JvmField val NORMAL_OUTPUT = ConsoleViewContentType("NORMAL_OUTPUT")
    @JvmField val ERROR_OUTPUT = ConsoleViewContentType("ERROR_OUTPUT")
    @JvmField val SYSTEM_OUTPUT = ConsoleViewContentType("SYSTEM_OUTPUT")
  }
}

interface ObservableConsoleView {
  interface ChangeListener {
    fun textAdded(text: String, type: ConsoleViewContentType)
  }
}
