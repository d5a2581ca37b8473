// Stand-in for the frontend's daemon dump helpers (host code, not fetched): a document's presentable name and
// the frontend markup dump (the highlighters the backend sent).
package com.jetbrains.rdclient.daemon.util

import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.project.Project
import com.jetbrains.rdclient.daemon.components.FrontendMarkupHost

fun Document.presentableName(): String = EditorFactory.getInstance().getFile(this)?.path ?: "<document without file>"

fun getFrontendDump(project: Project, document: Document): String =
  FrontendMarkupHost.getMarkupContributor(project, document)?.markupAdapter?.allHighlighters?.joinToString("\n") ?: "no markup for ${document.presentableName()}"
