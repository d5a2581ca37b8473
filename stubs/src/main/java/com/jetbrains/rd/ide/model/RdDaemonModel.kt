// Stand-in for the protocol model of a document's backend daemon (host code, not fetched): its state, set by
// the backend as analysis runs.
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.util.reactive.OptProperty

class RdDaemonModel {
  val state = OptProperty<BackendDaemonStateEnum>()
}
