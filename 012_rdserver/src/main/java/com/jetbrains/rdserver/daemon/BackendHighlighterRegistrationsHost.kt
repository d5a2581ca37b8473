// Written from its callers (BackendConsoleFilterHost): how the host describes a highlighter's attributes key and
// placement to the client. A highlighter made from a key alone covers its range exactly (not greedy to either side).
package com.jetbrains.rdserver.daemon

import com.intellij.openapi.editor.colors.TextAttributesKey
import com.jetbrains.rd.ide.model.HighlighterProperties
import com.jetbrains.rd.ide.model.TextAttributesKeyModel

fun TextAttributesKey.toModel(): TextAttributesKeyModel = TextAttributesKeyModel(externalName)

object BackendHighlighterRegistrationsHost {
  fun createDefaultProperties(key: TextAttributesKey): HighlighterProperties =
    HighlighterProperties(layer = 0, greedyToLeft = false, greedyToRight = false)
}
