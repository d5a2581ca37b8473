// Stand-in for the IDE platform's intention preview computation (host code, not fetched): an action that can
// describe itself gives its HTML, others none.
package com.intellij.codeInsight.intention.impl.preview

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import java.util.concurrent.Callable

class IntentionPreviewComputable(val project: Project, val action: IntentionAction, val psiFile: PsiFile, val editor: Editor, val fixOffset: Int) :
  Callable<IntentionPreviewInfo> {
  override fun call(): IntentionPreviewInfo = (action as? Callable<*>)?.call()?.let { IntentionPreviewInfo.Html(it.toString()) } ?: IntentionPreviewInfo.EMPTY
}
