package com.jetbrains.rdserver.ui.popup

import com.intellij.openapi.Disposable
import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.rd.ide.model.BePopupUiModel

/** A client's popup model: the balloons it shows; disposed with the session, which removes them all. */
class BackendPopupModelHost(val session: ClientAppSession) : Disposable {
  val uiModel = BePopupUiModel()

  override fun dispose() = uiModel.beBalloons.keys.forEach { uiModel.beBalloons.remove(it) }

  companion object {
    fun getInstance(session: ClientAppSession): BackendPopupModelHost = session.getService(BackendPopupModelHost::class.java)
  }
}
