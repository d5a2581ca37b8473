package com.jetbrains.rdserver.portForwarding.internal

import com.intellij.openapi.diagnostic.Logger
import com.jetbrains.rd.platform.codeWithMe.portForwarding.ForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortDirectionType
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isGlobalForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isPerClientDirectForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isPerClientReversedForwardedPort

object ForwardedPortsFilter {  
    private val logger = Logger.getInstance(ForwardedPortsFilter::class.java)

    // Callers call the filters as static two-argument functions: these take the list first.
    @JvmName("byTargetPortNumber") fun filterForwardedPortsByTargetPortNumber(ports: List<ForwardedPort>, direction: PortDirectionType, n: Int) = ports.filterForwardedPortsByTargetPortNumber(direction, n)
    @JvmName("byCounterpartPortNumber") fun filterForwardedPortsByCounterpartPortNumber(ports: List<ForwardedPort>, direction: PortDirectionType, n: Int) = ports.filterForwardedPortsByCounterpartPortNumber(direction, n)
    @JvmName("backendPorts") fun filterBackendForwardedPorts(ports: List<ForwardedPort>, portNumber: Int) = ports.filterBackendForwardedPorts(portNumber)
    @JvmName("frontendPorts") fun filterFrontendForwardedPorts(ports: List<ForwardedPort>, portNumber: Int) = ports.filterFrontendForwardedPorts(portNumber)
      
    fun List<ForwardedPort>.filterPortsByDirection(direction: PortDirectionType): List<ForwardedPort> {  
        return when (direction) {
          PortDirectionType.DIRECT -> filterDirectForwardedPorts()
          PortDirectionType.REVERSED -> filterReverseForwardedPorts()
        }
    }
    
    fun List<ForwardedPort>.filterDirectForwardedPorts(): List<ForwardedPort> {
      return filter { port ->
        isGlobalForwardedPort(port.configuration) || isPerClientDirectForwardedPort(port.configuration)
      }
    }

    fun List<ForwardedPort>.filterReverseForwardedPorts(): List<ForwardedPort> {
      return filter { port ->
        isPerClientReversedForwardedPort(port.configuration)
      }
    }

    fun List<ForwardedPort>.filterForwardedPortsByTargetPortNumber(
            portDirectionType: PortDirectionType,
            targetPortNumber: Int
    ): List<ForwardedPort> {
        return when (portDirectionType) {
          PortDirectionType.DIRECT -> filterDirectPortsByTargetPortNumber(targetPortNumber)
          PortDirectionType.REVERSED -> filterReversePortsByTargetPortNumber(targetPortNumber)
        }
    }

    fun List<ForwardedPort>.filterForwardedPortsByCounterpartPortNumber(
            portDirectionType: PortDirectionType,
            counterpartPortNumber: Int
    ): List<ForwardedPort> {
        return when (portDirectionType) {
          PortDirectionType.DIRECT -> filterDirectPortsByCounterpartPortNumber(counterpartPortNumber)
          PortDirectionType.REVERSED -> filterReversePortsByCounterpartPortNumber(counterpartPortNumber)
        }
    }

    /**
     * Filters forwarded ports that use the given port number on the backend side.
     * This includes:
     * - Global and per-client direct ports that forward TO the given port number
     * - Reversed ports that have the given port number as their "counterpart"
     */
    fun List<ForwardedPort>.filterBackendForwardedPorts(
        portNumber: Int
    ): List<ForwardedPort> {
        // Direct: look for ports forwarding TO this port number
        val directPorts = filterDirectPortsByTargetPortNumber(portNumber)

        // Reversed: look for ports where this port number is the "counterpart"
        val reversedPorts = filterReversePortsByCounterpartPortNumber(portNumber)

        return directPorts + reversedPorts
    }

    /**
     * Filters forwarded ports that use the given port number on the frontend side.
     * This includes:
     * - Global and per-client direct ports that use the given port number as their "counterpart"
     * - Reversed ports that have the given port number as their "target"
     */
    fun List<ForwardedPort>.filterFrontendForwardedPorts(
        portNumber: Int
    ): List<ForwardedPort> {
        // Direct: look for ports where this port number is the "counterpart"
        val directPorts = filterDirectPortsByCounterpartPortNumber(portNumber)

        // Reversed: look for ports where this port number is the "target"
        val reversedPorts = filterReversePortsByTargetPortNumber(portNumber)

        return directPorts + reversedPorts
    }

    private fun List<ForwardedPort>.filterDirectPortsByTargetPortNumber(
        targetPortNumber: Int
    ): List<ForwardedPort> {
        return filter { port ->
            (isGlobalForwardedPort(port.configuration) &&
                    port.targetPortNumber == targetPortNumber) ||
                    (isPerClientDirectForwardedPort(port.configuration) &&
                            port.targetPortNumber == targetPortNumber)
        }
    }

    private fun List<ForwardedPort>.filterDirectPortsByCounterpartPortNumber(
        counterpartPortNumber: Int
    ): List<ForwardedPort> {
        return filter { port ->
            (isGlobalForwardedPort(port.configuration) &&
                    port.counterpartPortNumber == counterpartPortNumber) ||
                    (isPerClientDirectForwardedPort(port.configuration) &&
                            port.counterpartPortNumber == counterpartPortNumber)
        }
    }

    private fun List<ForwardedPort>.filterReversePortsByTargetPortNumber(
        targetPortNumber: Int
    ): List<ForwardedPort> {
        return filter { port ->
            isPerClientReversedForwardedPort(port.configuration) &&
                    port.targetPortNumber == targetPortNumber
        }
    }

    private fun List<ForwardedPort>.filterReversePortsByCounterpartPortNumber(
        counterpartPortNumber: Int
    ): List<ForwardedPort> {
        return filter { port ->
            isPerClientReversedForwardedPort(port.configuration) &&
                    port.counterpartPortNumber == counterpartPortNumber
        }
    }
}
