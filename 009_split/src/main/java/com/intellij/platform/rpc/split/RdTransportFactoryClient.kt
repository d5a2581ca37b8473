package com.intellij.platform.rpc.split

import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.Protocol

// Suspending supplier that hands back the already created client-side protocol
internal fun clientProtocolSupplier(protocol: Protocol): suspend () -> IProtocol = {
  protocol
}
