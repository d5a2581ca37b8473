package com.jetbrains.rdserver.debugger

import com.intellij.openapi.client.ClientAppSession

/** How the backend shows the debugger to a client. */
object BackendDebuggerHost {
  /** Whether the client gets the debugger through the remote UI rather than its own view (registry key `rdserver.lux.debugger`). */
  fun useLuxDebugger(session: ClientAppSession): Boolean =
    runCatching { com.intellij.openapi.util.registry.Registry.`is`("rdserver.lux.debugger") }.getOrDefault(false)
}
