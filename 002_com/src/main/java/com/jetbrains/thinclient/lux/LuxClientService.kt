package com.jetbrains.thinclient.lux

import com.intellij.openapi.components.service
import com.intellij.platform.split.connection.U.J.U.WireStats

/** The frontend's Lux service: the connection's wire statistics, when they are gathered. */
class LuxClientService {
  @Volatile private var wireStats: WireStats? = null

  fun getWireStats(): WireStats? = wireStats

  /** Starts gathering the connection's wire statistics in [mode]. */
  fun startWireStats(mode: com.intellij.platform.split.connection.U.k.r) { wireStats = WireStats(mode) }

  companion object {
    fun getInstance(): LuxClientService = service()
  }
}
