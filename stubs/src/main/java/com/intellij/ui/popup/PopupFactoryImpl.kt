// Stand-in for the IDE platform's popup factory (host code, not fetched): the editor user-data key of the visual
// position a popup is anchored at.
package com.intellij.ui.popup

import com.intellij.openapi.editor.VisualPosition
import com.intellij.openapi.util.Key

class PopupFactoryImpl {
  companion object {
    @JvmField val ANCHOR_POPUP_POSITION = Key<VisualPosition>("popup.anchor.position")
  }
}
