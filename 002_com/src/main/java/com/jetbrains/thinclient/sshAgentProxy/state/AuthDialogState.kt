package com.jetbrains.thinclient.sshAgentProxy.state

import com.jetbrains.thinclient.sshAgentProxy.ForwardingType
import com.jetbrains.thinclient.sshAgentProxy.ProvideAccessType

/** What the SSH-agent request dialog edits: how to answer ([connectionParams]) and for how long ([accessType]). */
class AuthDialogState(val connectionParams: ConnectionParams, var accessType: ProvideAccessType = ProvideAccessType.Once) {
  /** The agent or key to answer with; [autodetectedKeyPath] is the key found on the machine, if any. */
  class ConnectionParams(
    var forwardingType: ForwardingType = ForwardingType.LocalAgent,
    var specifiedKeyPath: String = "",
    val autodetectedKeyPath: String? = null,
  )
}
