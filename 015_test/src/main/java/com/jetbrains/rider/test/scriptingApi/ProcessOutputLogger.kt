/*
 * Logs each chunk of process output and the exit code through frameworkLogger, and passes the same
 * events to TestAnsiCodeProcessorProxy. The proxy is built from a TestAnsiCodeProcessor filtered
 * by output type (stdout by default), the optional consumer and the buffering flag. Text is logged
 * before it is delegated, while the exit code is logged after termination is delegated.
 */
package com.jetbrains.rider.test.scriptingApi

import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessOutputType
import com.intellij.execution.process.ProcessOutputTypes
import com.intellij.openapi.util.Key
import com.jetbrains.rider.test.framework.frameworkLogger
import com.jetbrains.rider.test.terminal.TestAnsiCodeProcessor
import com.jetbrains.rider.test.terminal.TestAnsiCodeProcessorProxy

class ProcessOutputLogger(
    outputConsumer: ((String) -> Unit)?,
    outputTypeFilter: (Key<*>) -> Boolean = ProcessOutputType::isStdout,
    allowOutputBuffering: Boolean = true
) : TestAnsiCodeProcessorProxy(TestAnsiCodeProcessor(outputTypeFilter),
    outputConsumer,
    allowOutputBuffering) {

    override fun onTextAvailable(event: ProcessEvent, outputType: Key<*>) {
        val text = event.text
        // Tags each chunk with its stream; any other key is still logged, as UNKNOWN_TYPE.
        when (outputType) {
            ProcessOutputTypes.STDOUT -> frameworkLogger.info("Program output(STDOUT): $text")
            ProcessOutputTypes.STDERR -> frameworkLogger.info("Program output(STDERR): $text")
            ProcessOutputTypes.SYSTEM -> frameworkLogger.info("Program output(SYSTEM): $text")
            else -> frameworkLogger.info("Program output(UNKNOWN_TYPE): $text")
        }
        super.onTextAvailable(event, outputType)
    }

    override fun processTerminated(event: ProcessEvent) {
        super.processTerminated(event)
        frameworkLogger.info("Process terminated with exit code: ${event.exitCode}")
    }

}
