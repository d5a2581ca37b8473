/*
 * Gathers text from build output items into a list owned by the caller, taking the message
 * straight from message items or fetching the referenced build event by offset.
 */
package com.jetbrains.rider.test.facades.build

import com.jetbrains.rider.build.BuildEventsService
import com.jetbrains.rider.model.TxOutputBuildEventReference
import com.jetbrains.rider.model.TxOutputItemBase
import com.jetbrains.rider.model.TxOutputItemWithMessage
import com.jetbrains.rider.test.framework.frameworkLogger

internal class OutputMessageCollector(private val eventsService: BuildEventsService, private val outputMessages: ArrayList<String>) : (List<TxOutputItemBase>) -> Unit {
    override fun invoke(items: List<TxOutputItemBase>) {
        for (item in items) {
            val message = when (item) {
                is TxOutputItemWithMessage -> item.message
                is TxOutputBuildEventReference -> eventsService.getEvent(item.offset).message
                else -> throw Exception("Unknown output item")
            }
            // Null messages are skipped, so not every item yields an entry.
            if (message != null) {
                frameworkLogger.info(message)
                outputMessages.add(message)
            }
        }
    }
}
