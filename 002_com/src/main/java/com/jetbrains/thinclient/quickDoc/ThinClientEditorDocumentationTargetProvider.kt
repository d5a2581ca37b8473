// Written from its caller (ThinClientDocumentationTarget): the editor's documentation targets of the thin client, one
// per request at an offset; each new request ends the lifetime of the previous one.
package com.jetbrains.thinclient.quickDoc

import com.intellij.openapi.project.Project
import com.intellij.platform.backend.documentation.DocumentationTarget
import com.jetbrains.rd.ide.model.TextControlId
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.SequentialLifetimes

class ThinClientEditorDocumentationTargetProvider(private val project: Project) {
  private val lifetimes = SequentialLifetimes(Lifetime.Eternal)

  fun getProject(): Project = project

  fun getNextLifetime(): Lifetime = lifetimes.next()

  fun documentationTargets(editorId: TextControlId, offset: Int): List<DocumentationTarget> =
    listOf(ThinClientDocumentationTarget(this, editorId, offset))
}
