// Stand-in for the frontend daemon of a document (host code, not fetched): its state.
package com.jetbrains.rdclient.daemon

import com.jetbrains.rd.ide.model.BackendDaemonStateEnum
import com.jetbrains.rd.util.reactive.OptProperty

class FrontendDaemonModel {
  val state = OptProperty<BackendDaemonStateEnum>()
}
