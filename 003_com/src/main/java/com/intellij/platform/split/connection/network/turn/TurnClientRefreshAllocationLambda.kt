/*
 * Reads the lifetime from a response message via TurnAttributeCollector.getLifetime, passes it to
 * client.updateAllocationLifetime, then returns the same message unchanged.
 */
package com.intellij.platform.split.connection.network.turn

import com.intellij.platform.split.connection.network.turn.attribute.TurnAttributeCollector
import org.ice4j.message.Message

private class TurnClientRefreshAllocationLambda(val client: TurnClient) {
    suspend operator fun invoke(response: Message): Message {
        client.updateAllocationLifetime(
            TurnAttributeCollector.getLifetime(response)
        )
        return response
    }
}
