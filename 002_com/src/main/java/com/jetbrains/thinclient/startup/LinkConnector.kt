package com.jetbrains.thinclient.startup

import com.jetbrains.thinclient.link.ConnectionFlowArguments
import com.jetbrains.thinclient.session.ClientSession
import com.jetbrains.thinclient.session.ConnectFailed
import com.jetbrains.thinclient.session.ConnectionResult

/** Opens a link: a direct (`tcp:`) link gives a session to run; other links are not served here. */
internal object LinkConnector {
  suspend fun connect(arguments: ConnectionFlowArguments): ConnectionResult =
    if (arguments.url.scheme == "tcp") ClientSession(arguments.userName, arguments.url) else ConnectFailed
}
