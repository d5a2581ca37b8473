// Stand-in for the IDE platform's parameter info controller (host code, not fetched): the hint of an editor
// (the signatures of the call at the caret, the argument the caret is in, the highlighted signature); each
// update and hide is told to the parameter info listeners.
package com.intellij.codeInsight.hint

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.TextRange

object ParameterInfoControllerBase {
  open class SignatureItemModel
  class SignatureItem(val text: String, val deprecated: Boolean, val disabled: Boolean) : SignatureItemModel()
  class RawSignatureItem(val htmlText: String) : SignatureItemModel()

  class Model(val editor: Editor, val signatures: List<SignatureItemModel>, val current: Int, val highlightedSignature: Int, val range: TextRange?)

  fun updateHint(model: Model) = ParameterInfoListener.EP_NAME.extensionList.forEach { it.hintUpdated(model) }

  fun hideHint(editor: Editor) = ParameterInfoListener.EP_NAME.extensionList.forEach { it.hintHidden(editor.project!!) }
}
