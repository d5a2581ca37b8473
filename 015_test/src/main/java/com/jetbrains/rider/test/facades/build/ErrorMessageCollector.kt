/*
 * Collects the messages of error build events into a list owned by the caller, logging each one.
 */
package com.jetbrains.rider.test.facades.build

import com.jetbrains.rider.build.BuildEventsService
import com.jetbrains.rider.model.BuildEventKind
import com.jetbrains.rider.model.BuildEventRef
import com.jetbrains.rider.test.framework.frameworkLogger

internal class ErrorMessageCollector(private val eventsService: BuildEventsService, private val errorMessages: ArrayList<String>) : (List<BuildEventRef>) -> Unit {
    override fun invoke(allNewEvents: List<BuildEventRef>) {
        for (event in allNewEvents.filter { it.kind == BuildEventKind.Error }) {
            // Event references carry only an offset, so the full event, including its message, is
            // fetched from the events service.
            val buildEvent = eventsService.getEvent(event.offset)
            frameworkLogger.info("${buildEvent.kind}: ${buildEvent.message}")
            // The list is appended to and never cleared, so repeated calls accumulate, and a null
            // message throws.
            errorMessages.add(buildEvent.message!!)
        }
    }
}
