// Written from its callers (HostLabelDropdown): the host status the control-center label shows, and the action that
// carries it in its presentation.
package com.jetbrains.thinclient.unattendedHost.controlCenter

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.util.Key

enum class StatusKind { OK, WARNING, ERROR }

data class StatusLabelUpdate(val kind: StatusKind, val status: String)

class UnattendedHostMenuLabelAction : AnAction() {
  companion object {
    /** The presentation's client property holding the current [StatusLabelUpdate]. */
    val STATUS_KEY: Key<StatusLabelUpdate> = Key.create("unattended.host.status")
  }
}
