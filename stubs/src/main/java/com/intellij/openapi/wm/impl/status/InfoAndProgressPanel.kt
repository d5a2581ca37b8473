// Stand-in for the IDE platform's status-bar progress panel (host code, not fetched): the client property that
// marks a balloon content as a placeholder.
package com.intellij.openapi.wm.impl.status

class InfoAndProgressPanel {
  companion object {
    @JvmField val FAKE_BALLOON = Any()
  }
}
