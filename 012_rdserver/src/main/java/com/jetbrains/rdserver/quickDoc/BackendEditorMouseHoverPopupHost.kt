// Written from its callers (HoverPopupHostSetup, QuickDocSessionFetch, TargetInfoFetch): the host's side of quick
// documentation and hover tooltips for a client's project session. The documentation targets at an offset come from
// the registered target providers; a session answers the client's links through QuickDocSessionFetch.
package com.jetbrains.rdserver.quickDoc

import com.intellij.model.Pointer
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.platform.backend.documentation.DocumentationResult
import com.intellij.platform.backend.documentation.DocumentationTarget
import com.intellij.platform.backend.documentation.DocumentationTargetProvider
import com.intellij.platform.backend.presentation.TargetPresentation
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiFile
import com.jetbrains.rd.framework.impl.RdTask
import com.jetbrains.rd.ide.model.HoverTooltip
import com.jetbrains.rd.ide.model.QuickDocElementInfo
import com.jetbrains.rd.ide.model.QuickDocSession
import com.jetbrains.rd.ide.model.RichAttributedTextModel
import com.jetbrains.rd.ide.model.RichTextPart
import com.jetbrains.rd.ide.model.TextControlId
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

internal val logger = logger<BackendEditorMouseHoverPopupHost>()

class BackendEditorMouseHoverPopupHost(val session: ClientProjectSession) {
  val project: Project get() = session.project

  private fun targetAt(psiFile: PsiFile, offset: Int): DocumentationTarget? =
    DocumentationTargetProvider.EP_NAME.extensionList.firstNotNullOfOrNull { it.documentationTargets(psiFile, offset).firstOrNull() }

  fun getQuickDocSession(editor: Editor, editorId: TextControlId, offset: Int): QuickDocSession? {
    val psiFile = PsiDocumentManager.getInstance(project).getPsiFile(editor.document) ?: return null
    val target = targetAt(psiFile, offset) ?: return null
    val pointer = target.createPointer()
    val info = runBlocking { TargetInfoFetch(this@BackendEditorMouseHoverPopupHost, pointer, target).fetch(this) }
    return QuickDocSession(info).also { quickDoc ->
      quickDoc.fetchInfoByLink.set { lifetime, url ->
        RdTask<QuickDocElementInfo?>().also { task ->
          lifetime.coroutineScope.launch { task.set(QuickDocSessionFetch(pointer, url, this@BackendEditorMouseHoverPopupHost).fetch()) }
        }
      }
    }
  }

  fun getHoverTooltip(editor: Editor, psiFile: PsiFile, offset: Int): HoverTooltip? {
    val target = targetAt(psiFile, offset) ?: return null
    val html = runBlocking { documentationHtml(target) } ?: return null
    return HoverTooltip(RichAttributedTextModel(listOf(RichTextPart(html))))
  }

  suspend fun computeQuickDocElementInfo(scope: CoroutineScope, targetPointer: Pointer<out DocumentationTarget>,
                                         presentation: TargetPresentation): QuickDocElementInfo? {
    val target = targetPointer.dereference() ?: return null
    val html = documentationHtml(target)
    return QuickDocElementInfo(html?.let { RichAttributedTextModel(listOf(RichTextPart(it))) }, presentation.locationText, null)
  }

  private suspend fun documentationHtml(target: DocumentationTarget): String? = when (val result = target.computeDocumentation()) {
    is DocumentationResult.Documentation -> result.html
    is DocumentationResult.AsyncDocumentation -> result.supplier()?.html
    null -> null
  }
}
