/*
 * A logging handler that turns each record at SEVERE or above into a throwable for the
 * accumulator; flush and close do nothing because nothing is buffered.
 */
package com.jetbrains.rider.test.logging

import java.util.logging.Handler
import java.util.logging.Level
import java.util.logging.LogRecord

class LogErrorsCollectorHandler(private val riderLoggedErrorsAccumulator: RiderLoggedErrorsAccumulator): Handler() {
    override fun publish(record: LogRecord) {
        // OFF has the highest level value, so it would pass the SEVERE test and is excluded here.
        if (record.level.intValue() >= Level.SEVERE.intValue() && record.level != Level.OFF){
            val throwable = record.thrown ?: LogErrorMessageException("Error message logged from tests: ${record.message}, category ${record.loggerName}")
            riderLoggedErrorsAccumulator.accumulateThrowable(throwable)
        }
    }

    override fun flush() {

    }

    override fun close() {

    }

}
