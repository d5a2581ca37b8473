// Stand-in for the IDE platform's balloon listener (host code, not fetched): told of each balloon shown.
package com.intellij.openapi.ui.popup

import com.intellij.util.messages.Topic

interface BalloonListener {
  fun balloonShown(balloon: Balloon)

  companion object {
    @JvmField
    val TOPIC = Topic("balloons", BalloonListener::class.java)
  }
}
