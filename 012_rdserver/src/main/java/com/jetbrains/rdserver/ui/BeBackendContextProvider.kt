package com.jetbrains.rdserver.ui

import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.rd.ide.model.BePopupPosition
import com.jetbrains.rd.ide.model.BePopupPositionContext
import com.jetbrains.rd.ide.model.BePopupPositionScreenContext
import com.intellij.ui.awt.RelativePoint

/** Where on a client a popup pointing at a host component's point goes: that point on the screen. */
object BeBackendContextProvider {
  fun getPointContext(session: ClientAppSession, point: RelativePoint, preferred: BePopupPosition?): BePopupPositionContext? =
    point.screenPoint.let { BePopupPositionScreenContext(it.x, it.y, preferred) }
}
