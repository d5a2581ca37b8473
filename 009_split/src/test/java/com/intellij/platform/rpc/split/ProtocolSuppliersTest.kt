/*
 * Checks that the server and client protocol suppliers each return the very Protocol instance they
 * were built with, compared by identity with assertSame.
 */
package com.intellij.platform.rpc.split

import com.jetbrains.rd.framework.Protocol
import kotlinx.coroutines.runBlocking
import kotlin.test.Test
import kotlin.test.assertSame

class ProtocolSuppliersTest {
  @Test
  fun serverSupplierHandsBackItsProtocol() = runBlocking {
    val protocol = Protocol("server")
    assertSame(protocol, serverProtocolSupplier(protocol)())
  }

  @Test
  fun clientSupplierHandsBackItsProtocol() = runBlocking {
    val protocol = Protocol("client")
    assertSame(protocol, clientProtocolSupplier(protocol)())
  }
}
