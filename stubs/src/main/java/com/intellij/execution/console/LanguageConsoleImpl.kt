// Stand-in for the IDE platform's language console (host code, not fetched): a console whose history is one
// editor and whose input line (the console editor, of a language) is another, with the history of what was entered.
package com.intellij.execution.console

import com.intellij.execution.impl.ConsoleViewImpl
import com.intellij.lang.Language
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.project.Project
import java.util.concurrent.CopyOnWriteArrayList

class LanguageConsoleImpl(val project: Project, val title: String, val language: Language) :
  ConsoleViewImpl(EditorFactory.getInstance().createEditor(Document(), project, null)) {
  val consoleEditor: EditorImpl = EditorFactory.getInstance().createEditor(Document(), project, null)
  val history = CopyOnWriteArrayList<String>()
}
