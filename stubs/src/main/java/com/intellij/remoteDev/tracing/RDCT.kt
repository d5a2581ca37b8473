// Stand-in for the remote-development platform's telemetry scope (host code, not fetched).
package com.intellij.remoteDev.tracing

import com.intellij.platform.diagnostic.telemetry.Scope

@JvmField
val RDCT = Scope("rdct")
