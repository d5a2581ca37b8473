// Stand-in for the product frontend's shell host (host code, not fetched): tells when the backend shell is up.
package com.jetbrains.rider.protocol.components

import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.rd.util.reactive.Property

class ShellHost {
  val isReady = Property(false)

  companion object {
    @JvmStatic
    fun getInstance(session: ClientAppSession): ShellHost = session.getService(ShellHost::class.java)
  }
}
