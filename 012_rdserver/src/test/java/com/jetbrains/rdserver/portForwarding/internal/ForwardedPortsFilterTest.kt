package com.jetbrains.rdserver.portForwarding.internal

import com.jetbrains.rd.platform.codeWithMe.portForwarding.ForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortConfiguration
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortType
import kotlin.test.Test
import kotlin.test.assertEquals

class ForwardedPortsFilterTest {
  private fun port(target: Int, counterpart: Int, type: PortType) = object : ForwardedPort {
    override val targetPortNumber = target
    override val counterpartPortNumber: Int? = counterpart
    override val labels = emptySet<String>()
    override val configuration: PortConfiguration = PortConfiguration.TcpForwarding(type)
    override val presentation = com.jetbrains.rd.platform.codeWithMe.portForwarding.PortPresentation(null)
  }

  @Test
  fun `backend side holds direct targets and reversed counterparts`() {
    val global = port(8080, 18080, PortType.GLOBAL)
    val reversed = port(3000, 8080, PortType.PER_CLIENT_REVERSED)
    val other = port(9000, 19000, PortType.PER_CLIENT_REVERSED)
    val ports = listOf(global, reversed, other)
    assertEquals(listOf(global, reversed), ForwardedPortsFilter.filterBackendForwardedPorts(ports, 8080))
    assertEquals(listOf(other), ForwardedPortsFilter.filterFrontendForwardedPorts(ports, 9000))
  }
}
