// Stand-in for the IDE platform's remote-UI transfer settings (host code, not fetched): marks kept on a component
// (client property) or an editor (its component's client property) saying how it goes to a remote client.
package com.intellij.ui

import com.intellij.openapi.editor.impl.EditorImpl
import javax.swing.JComponent

object RemoteTransferUIManager {
  private const val FORBID_LUX = "RemoteTransferUIManager.forbidBeControlizationInLux"
  private const val WELL_BE_CONTROLIZABLE = "RemoteTransferUIManager.wellBeControlizable"
  private const val PAINTED_QUICKLY = "RemoteTransferUIManager.paintedQuickly"

  @JvmStatic fun forbidBeControlizationInLux(component: JComponent) = component.putClientProperty(FORBID_LUX, true)
  @JvmStatic fun setWellBeControlizable(component: JComponent) = component.putClientProperty(WELL_BE_CONTROLIZABLE, true)
  @JvmStatic fun setPaintedQuickly(component: JComponent) = component.putClientProperty(PAINTED_QUICKLY, true)

  @JvmStatic fun isBeControlizationForbiddenInLux(component: JComponent) = component.getClientProperty(FORBID_LUX) == true
  @JvmStatic fun isBeControlizationForbiddenInLux(editor: EditorImpl) = isBeControlizationForbiddenInLux(editor.component)
  @JvmStatic fun isWellBeControlizable(component: JComponent) = component.getClientProperty(WELL_BE_CONTROLIZABLE) == true
  @JvmStatic fun isPaintedQuickly(component: JComponent) = component.getClientProperty(PAINTED_QUICKLY) == true
}
