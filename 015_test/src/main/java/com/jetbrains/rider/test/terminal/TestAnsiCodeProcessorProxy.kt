/*
 * Turns raw process output that carries a few VT100 escape sequences into plain text lines for a
 * consumer. With buffering on, each chunk from onTextAvailable is split by parseAnsi into
 * commands, and these are applied to a text buffer with a cursor index that acts as a simple
 * screen model. Plain text is first passed through the wrapped processor's escapeText and then
 * written at the cursor by insertText. The buffer is handed to the consumer line by line on an
 * erase-display command or on process termination. With buffering off, escaped text goes straight
 * to the consumer.
 */
package com.jetbrains.rider.test.terminal

import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.process.ProcessListener
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.util.Key
import org.jetbrains.annotations.TestOnly

/**
 * An extension to [TestAnsiCodeProcessor].
 * Partially parses basic commands from ANSI / VT100 escape code set and delegates normal text to a consumer callback.
 *
 * This class does not attempt to implement the full ANSI specification.
 * Some commands that cannot be compellingly transformed into appropriate plain text are simply ignored.
 * Supported commands include:
 * - control codes: BS, LF, `\r`;
 * - ED with a single argument;
 * - CUP with 0 arguments (cursor home) and 2 arguments (cursor at position).
 *
 * This class is not thread safe.
 * We assume that it is only invoked from within [ProcessListener] callbacks controlled by synchronization within [ProcessHandler].
 */
open class TestAnsiCodeProcessorProxy(
    private val processor: TestAnsiCodeProcessor,
    private val consumer: ((String) -> Unit)?,
    private val allowOutputBuffering: Boolean,
) :
    ProcessListener {
    /**
     * The command types sit between parsing and applying text to the buffer; ProcessText keeps a
     * mutable builder so runs of plain characters can be merged in place.
     */
    companion object {
        private sealed interface TerminalCommand
        private data object Backspace : TerminalCommand
        private data object CarriageReturn : TerminalCommand
        private data object LineFeed : TerminalCommand
        private class ProcessText(val value: StringBuilder) : TerminalCommand {
            constructor(c: Char) : this(StringBuilder().append(c))

            override fun toString(): String =
                "ProcessText(\'${value.toString().replace("\n", "\\n")}\')"
        }
        private data object EraseEntireDisplay : TerminalCommand
        private data class CursorPosition(val line: Int, val column: Int) : TerminalCommand

        private val logger = Logger.getInstance(TestAnsiCodeProcessorProxy::class.java)

        private fun parseAnsi(input: String): List<TerminalCommand> {
            var p = 0
            val rawCommands = mutableListOf<TerminalCommand>()
            while (p < input.length) {
                val c = input[p]
                when (c) {
                    '\n' -> rawCommands.add(LineFeed)
                    '\u0008' -> rawCommands.add(Backspace)
                    '\r' -> rawCommands.add(CarriageReturn)
                    '\u001B' -> {
                        // The length check guarantees a character after '['; otherwise the ESC is
                        // kept as plain text.
                        if (input.length > p + 2 && input[p + 1] == '[') {
                            //  ANSI escape code / VT100 escape sequence
                            val (newPos, arguments) = tryReadArguments(input, p + 2)
                            // If the arguments run to the end of the input, newPos equals the
                            // length and getOrNull yields null, so the sequence falls to the text
                            // branch.
                            when (val commandId = input.getOrNull(newPos)) {
                                'J' -> {
                                    // Any single argument value counts as erase entire display;
                                    // "ESC[J" with no argument is rejected.
                                    if (arguments.size == 1) {
                                        rawCommands.add(EraseEntireDisplay)
                                        // p now points at the command letter, and the p++ at the
                                        // loop end steps past it.
                                        p = newPos
                                    } else {
                                        logger.warn("Invalid arguments ${arguments.joinToString(";", "[", "]")} for ED.")
                                        // On rejection p is not advanced, so '[', the digits and
                                        // the letter are read again as ordinary text after the
                                        // ESC.
                                        rawCommands.add(ProcessText(c))
                                    }
                                }

                                'H' -> when (arguments.size) {
                                    0 -> {
                                        rawCommands.add(CursorPosition(1, 1))
                                        p = newPos
                                    }

                                    2 -> {
                                        // Empty arguments default to 1, so "ESC[;5H" gives
                                        // CursorPosition(1, 5) and "ESC[3;7H" gives
                                        // CursorPosition(3, 7).
                                        rawCommands.add(CursorPosition(arguments[0] ?: 1, arguments[1] ?: 1))
                                        p = newPos
                                    }
                                    else -> {
                                        logger.warn("Invalid arguments ${arguments.joinToString(";", "[", "]")} for CUP.")
                                        rawCommands.add(ProcessText(c))
                                    }
                                }
                                else -> rawCommands.add(ProcessText(c))
                            }
                        } else {
                            rawCommands.add(ProcessText(c))
                        }
                    }
                    else -> rawCommands.add(ProcessText(c))
                }
                p++
            }

            val result = mutableListOf<TerminalCommand>()
            for (command in rawCommands) {
                if (command is ProcessText) {
                    val lastResult = result.lastOrNull()
                    if (lastResult is ProcessText) {
                        // Appends into the earlier builder, so the result holds one ProcessText
                        // per run of plain characters.
                        lastResult.value.append(command.value)
                        continue
                    }
                }

                result.add(command)
            }

            return result
        }

        /** Read arguments from [input], starting [fromPos].
         * Return the position of the first character after the arguments, and a list of integer arguments.
         * [null] signifies that an argument was left empty.
         */
        private fun tryReadArguments(input: String, fromPos: Int): Pair<Int, List<Int?>> {
            var newPos = fromPos
            val args = mutableListOf<Int?>()
            val currentArg = StringBuilder()
            while (newPos < input.length) {
                val c = input[newPos]
                when {
                    c == ';' -> {
                        args.add(if (currentArg.isEmpty()) null else currentArg.toString().toInt())
                        currentArg.clear()
                    }
                    c.isDigit() -> {
                        currentArg.append(c)
                    }
                    else -> {
                        break
                    }
                }

                newPos++
            }

            if (currentArg.isNotEmpty()) {
                args.add(currentArg.toString().toInt())
            }

            return Pair(newPos, args)
        }
    }

    /**
     * The buffer models the screen as lines split by '\n', and position is the cursor's index into
     * it. Both are shared by the navigation helpers and insertText.
     */
    private val buffer = StringBuilder()
    private var position: Int = 0

    override fun onTextAvailable(event: ProcessEvent, outputType: Key<*>) {
        if (logger.isTraceEnabled) logger.trace("(${event.processHandler}, $outputType) ANSI markup received: ${event.text}")

        if (allowOutputBuffering) {
            val text = event.text
            val commands = parseAnsi(text)
            if (logger.isTraceEnabled) logger.trace("Parsed commands: ${commands.joinToString()}")
            synchronized(buffer) {
                for (command in commands) {
                    when (command) {
                        Backspace -> backspace()
                        CarriageReturn -> navigateToLineBegin()
                        LineFeed -> navigateToNextLine()
                        is CursorPosition -> navigateTo(command.line, command.column)
                        // Erasing the display flushes instead of clearing, so the text shown
                        // before the erase still reaches the consumer.
                        EraseEntireDisplay -> flushBuffer()

                        is ProcessText -> processor.escapeText(command.value.toString(), outputType) { insertText(it) }
                    }
                }

                if (logger.isTraceEnabled) logger.trace("Current ANSI buffer state (p. $position): $buffer")
            }

            // This assumes the event source is a ProcessHandler. If the handler already reports
            // termination when text arrives, the buffer is emitted here rather than left behind.
            val processHandler = event.source as ProcessHandler
            if (processHandler.isProcessTerminated) {
                logger.trace("Process terminated: flushing the buffer.")
                flushBuffer()
            }
        } else {
            // Without buffering, each escaped piece goes directly to the consumer, and it is
            // dropped if the consumer is null.
            processor.escapeText(event.text, outputType) { consumer?.invoke(it) }
        }
    }

    override fun processTerminated(event: ProcessEvent) {
        logger.info("Process terminated.")
        flushBuffer()
    }

    private fun flushBuffer() {
        // In these cases the buffer is left untouched.
        if (consumer == null || !allowOutputBuffering)
            return

        logger.info("Flushing the current ANSI buffer.")

        // Takes the text and resets the buffer and cursor under the lock, so the consumer runs
        // outside it.
        val out = synchronized(buffer) {
            val result = buffer.toString()
            buffer.clear()
            position = 0
            result
        }
        // Trailing blank lines are dropped, and each line loses trailing spaces (such as padding
        // from navigateTo) before a '\n' is added. For example "ab  \n\n" yields the single call
        // "ab\n". An empty buffer still yields one "\n".
        val sequence = out.trimEnd().lineSequence()
        for (line in sequence) {
            val text = line.trimEnd() + '\n'
            if (logger.isTraceEnabled) logger.trace("Passing a line to the consumer: ${text} (${text.length} characters)")
            consumer.invoke(text)
        }
    }

    /**
     * Line and column are 1-based, and the walk always starts from the beginning of the buffer.
     */
    private fun navigateTo(line: Int, column: Int) {
        position = 0
        // Move to the desired line
        var currentY = 1
        while (currentY < line) {
            val nextLineStart = buffer.indexOf('\n', position)
            if (nextLineStart != -1) {
                position = nextLineStart + 1
                currentY++
            } else {
                // If the line doesn't exist, start writing from the end
                repeat(line - currentY) {
                    buffer.append('\n')
                    position = buffer.length
                }
                break
            }
        }

        // Move to the desired column in the current line
        var currentX = 1
        // Each missing cell up to and including the target is filled with a space, and position
        // advances column-1 times. For example, column 3 on an empty last line appends three
        // spaces and leaves the cursor on the third one.
        while (currentX <= column) {
            if (position !in buffer.indices || buffer[position] == '\n') {
                // If the column doesn't exist in the line, pad the line with spaces, up to and
                // including the target cell, so text written there leaves the line end in place
                if (position >= buffer.length) {
                    buffer.append(' ')
                } else {
                    buffer.insert(position, ' ')
                }
            }
            if (currentX < column) position++
            currentX++
        }
    }

    private fun navigateToLineBegin() {
        // Scans backwards from the cursor (which may equal the buffer length) for the previous
        // '\n'.
        for (p in position downTo 1) {
            if (buffer[p - 1] == '\n') {
                position = p
                return
            }
        }
        // With no newline before the cursor, it moves to the start of the buffer.
        position = 0
    }

    private fun navigateToNextLine() {
        // Moves to the start of the next line, not the same column. On the last line a new '\n' is
        // appended.
        for (p in position until buffer.length) {
            if (buffer[p] == '\n') {
                position = p + 1
                return
            }
        }
        buffer.append('\n')
        position = buffer.length
    }

    private fun backspace() {
        // Only moves the cursor; nothing is erased, and later text overwrites the character.
        if (position > 0) position--
    }

    @TestOnly
    internal fun insertText(text: String) {
        // Overwrites in place. StringBuilder.replace clamps the end to the length, so text past
        // the end extends the buffer. For example "abc" with position 1 and "XY" becomes "aXY"
        // with position 3.
        buffer.replace(position, position + text.length, text)
        position += text.length
    }
}
