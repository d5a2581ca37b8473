// Stand-in for the IDE platform's read actions (host code, not fetched): the stand-in host has one UI thread
// and plain text documents, so a read runs at once; a constraint on committed documents commits them first.
package com.intellij.openapi.application

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDocumentManager

class ReadConstraint private constructor(private val project: Project?) {
  fun satisfy() { project?.let { PsiDocumentManager.getInstance(it).commitAllDocuments() } }

  companion object {
    @JvmStatic
    fun withDocumentsCommitted(project: Project): ReadConstraint = ReadConstraint(project)
  }
}

suspend fun <T> constrainedReadAction(vararg constraints: ReadConstraint, action: () -> T): T {
  constraints.forEach { it.satisfy() }
  return action()
}

/** Runs [action] with write intent and read access (at once: one UI thread here). */
fun <T> writeIntentReadAction(action: () -> T): T = action()

object WriteIntentReadAction {
  @JvmStatic
  fun <T> run(action: () -> T): T = action()
}
