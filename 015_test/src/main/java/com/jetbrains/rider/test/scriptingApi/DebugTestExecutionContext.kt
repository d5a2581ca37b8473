/*
 * Wraps a debugger session for tests that print debugger state to a PrintStream. On creation it
 * registers itself in a shared session-to-context map. It counts pause events with a semaphore and
 * removes itself from the map when the session stops. Dump methods first pump messages until the
 * exception frame is calculated, then format positions, frames, locals or values, pass the text
 * through the dump profile's masking and print it at the current indent. Value trees print
 * recursively: dumpValueItem dispatches to dumpValue or dumpValueGroup, and each goes one indent
 * deeper per child level until childrenLevel reaches zero.
 */
package com.jetbrains.rider.test.scriptingApi

import com.intellij.openapi.editor.Document
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.XDebugSessionListener
import com.intellij.xdebugger.XSourcePosition
import com.intellij.xdebugger.frame.XNamedValue
import com.intellij.xdebugger.frame.XStackFrame
import com.intellij.xdebugger.frame.XValue
import com.intellij.xdebugger.frame.XValueContainer
import com.intellij.xdebugger.frame.XValueGroup
import com.intellij.xdebugger.impl.XDebugSessionImpl
import com.intellij.xdebugger.impl.ui.ExecutionPointHighlighter
import com.intellij.xdebugger.impl.ui.tree.ValueMarkup
import com.jetbrains.rdclient.util.idea.pumpMessages
import com.jetbrains.rider.debugger.getDotnetSuspendContext
import com.jetbrains.rider.test.addressRegex
import com.jetbrains.rider.test.guidRegex
import com.jetbrains.rider.test.maskCustomPath
import com.jetbrains.rider.test.maskCustomRegex
import com.jetbrains.rider.test.maskSolutionPath
import com.jetbrains.rider.test.debugger.XDebuggerTestHelper
import com.jetbrains.rider.test.framework.frameworkLogger
import com.jetbrains.rider.test.framework.normalizeLineEndings
import java.awt.Color
import java.io.PrintStream
import java.time.Duration
import java.util.concurrent.Semaphore
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNotNull
import org.jetbrains.concurrency.isPending
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.logger
import com.intellij.xdebugger.impl.settings.XDebuggerSettingManagerImpl
import com.jetbrains.rider.debugger.DotNetNamedValue
import com.jetbrains.rider.debugger.IDotNetValue
import kotlin.test.fail

/**
 * Main dev test context for give test.
 *
 * Populated with [XDebugSession] and util methods from [XDebuggerTestHelper]
 */
class DebugTestExecutionContext(val stream: PrintStream,
                                val session: XDebugSession) {

    /**
     * Nesting depth read by printlnIndented; only withIndent changes it, and its finally block
     * returns it to the prior value even when the action throws.
     */
    private var currentIndent = 0

    val project: Project
        get() = session.project

    /**
     * Starts with zero permits, and each pause adds at most one, so a caller acquiring it through
     * getPausedSemaphore blocks until the session has paused.
     */
    private val pausedSemaphore = Semaphore(0)

    fun getPausedSemaphore() = pausedSemaphore

    /**
     * Masking rules applied to every dumped value, frame and position text; callers can change its
     * maps through getDumpProfile.
     */
    private val dumpProfile = DebugDumpFilesProfile()

    fun getDumpProfile() = dumpProfile

    fun printlnIndented(s: String) {
        // With currentIndent 2 and IndentSize 4, the line is prefixed by 8 spaces.
        stream.println(" ".repeat(IndentSize * currentIndent) + s)
    }

    /**
     * Every match of regex is replaced by mask, and the extra "\n" plus println's own line break
     * leave a blank line after the output.
     */
    fun DebugTestExecutionContext.printlnIndentedWithMask(s: String, regex: Regex, mask: String) {
        printlnIndented(s.replace(regex, mask) + "\n")
    }

    /**
     * Each regex runs on the result of the previous one, in map iteration order, so an earlier
     * replacement can change what a later regex matches.
     */
    fun DebugTestExecutionContext.printlnIndentedWithMask(s: String, mutableMap: Map<Regex, String>) =
            printlnIndented(mutableMap.entries.fold(s) { acc, (key, value) -> key.replace(acc, value) } + "\n")

    fun withIndent(action: DebugTestExecutionContext.() -> Unit) {
        try {
            currentIndent++
            this.action()
        } finally {
            currentIndent--
        }
    }

    init {
        // save context
        synchronized(debugContexts) {
            // Registered before the listener is attached, so getDebugContext already finds this
            // context when the first session event arrives.
            debugContexts[session] = this
        }

        session.addSessionListener(object : XDebugSessionListener {
            override fun sessionPaused() {
                frameworkLogger.info("Session paused")
                // The count is checked to keep at most one permit: two pauses with no acquire
                // between them leave a single permit, so one wait is not satisfied twice.
                val permits = pausedSemaphore.availablePermits()
                if (permits > 0) {
                    frameworkLogger.warn("Session was stopped twice in a row. This happens sometimes with soft debugger, seems it's a race inside Mono")
                } else {
                    pausedSemaphore.release()
                }
                frameworkLogger.info("Pause semaphore released. Permits=${permits}")
            }

            override fun sessionResumed() {
                frameworkLogger.info("Session resumed")
                super.sessionResumed()
            }

            override fun beforeSessionResume() {
                frameworkLogger.info("Before session resume")
                super.beforeSessionResume()
            }

            override fun sessionStopped() {
                frameworkLogger.info("Session stopped")
                // just to clear list for session getDebugContext()
                synchronized(debugContexts) {
                    // After removal, getDebugContext returns null for this session.
                    debugContexts.remove(session)
                }
                super.sessionStopped()
            }
        })

        // A pause that happened before the listener was attached raises no sessionPaused event, so
        // the permit is released here so that the first wait does not block.
        if (session.isPaused)
            pausedSemaphore.release()
    }

    fun assertFinish() {
        // A leftover permit means a pause happened that no test step waited for.
        assertEquals(0, pausedSemaphore.availablePermits(), "Paused permits must equal to 0")
        assertFalse(session.isSuspended, "Session must not be suspended at the end of test")
    }

    fun assertDetachFinish() {
        assertEquals(0, pausedSemaphore.availablePermits(), "Paused permits must equal to 0")
    }

    @Suppress("unused")
    fun dumpExecutionPoint(withOffsetsInfo: Boolean = true) {
        // Waits up to 15 seconds for both a position and a calculated exception frame; it carries
        // on after the timeout, so the position can still be null below.
        pumpMessages(Duration.ofSeconds(15)) { session.currentPosition != null && exceptionFrameIsCalculated() }
        val position = session.currentPosition
        if (position != null)
            printlnIndented("--> " + position.text(withOffsetsInfo))
        else {
            // it is totally possible to not have current position, i.e. if top frame is native
            logger.warn("Position is null after wait. Is the top frame native?")
            printlnIndented("--> Position is null.")
        }
    }

    //region Dump position text
    @Suppress("MemberVisibilityCanBePrivate")
    fun XSourcePosition.text(withOffsetsInfo: Boolean = true): String {
        val document: Document = assertNotNull(FileDocumentManager.getInstance().getDocument(file), "Editor was not opened at execution point")
        val lineCodePreview: String
        val offsetInfo: String
        val lineNumber: Int = line
        // A highlight range, when present, replaces the whole line as preview and its toString
        // becomes the offset info; otherwise the full line text and the raw offset are used.
        if (this is ExecutionPointHighlighter.HighlighterProvider) {
            val textRange = highlightRange
            if (textRange != null) {
                lineCodePreview = document.getText(textRange)
                offsetInfo = textRange.toString()
            } else {
                val startOffset = document.getLineStartOffset(lineNumber)
                val endOffset = document.getLineEndOffset(lineNumber)
                offsetInfo = "\$($offset)"
                lineCodePreview = document.getText(TextRange.create(startOffset, endOffset))
            }
        } else {
            val startOffset = document.getLineStartOffset(lineNumber)
            val endOffset = document.getLineEndOffset(lineNumber)
            offsetInfo = "\$($offset)"
            lineCodePreview = document.getText(TextRange.create(startOffset, endOffset))
        }
        // Only the code preview is masked; the file name and line number are printed as they are.
        val maskedCodePreview =  dumpProfile.maskAllAccordingProfile(lineCodePreview, project)
        return if (withOffsetsInfo) {
            "${file.name}:${lineNumber + 1}${offsetInfo} // $maskedCodePreview"
        } else {
            "${file.name} // $maskedCodePreview"
        }
    }
    //endregion

    fun dumpFrame(withOffsetsInfo: Boolean = true) {
        // Fails the test when the session has no current stack frame.
        dumpFrame(frame = assertNotNull(session.currentStackFrame, "currentStackFrame is null"), withOffsetsInfo)
    }

    fun dumpFrame(frame: XStackFrame, withOffsetsInfo: Boolean = true) {

        //Wait to be sure that exception frame is calculated
        pumpMessages(Duration.ofSeconds(15)) { exceptionFrameIsCalculated() }

        val string = frame.text(withOffsetsInfo)
        val maskedText = dumpProfile.maskAllAccordingProfile(string, project)
        printlnIndented(maskedText)
    }

    @Suppress("MemberVisibilityCanBePrivate")
    fun dumpValue(value: XValue, childrenLevel: Int = 0) {
        frameworkLogger.info("Dumping of value started...")
        val (pres, text) = value.getPresentationWithText()
        // all strings here should be without line breaks in dotnet. However, there can be line breaks precented as escape sequence \r\n. Here we should keep it
        val textWithoutWindowsLineBreaks =  text.normalizeLineEndings().replace("\\r\\n", "\\n")
        val maskedText = dumpProfile.maskAllAccordingProfile(textWithoutWindowsLineBreaks,project)
        printlnIndented(maskedText)
        frameworkLogger.info("Value dumped: $textWithoutWindowsLineBreaks as $maskedText")
        // Children are fetched only when childrenLevel is positive and the presentation reports
        // children. Each step passes childrenLevel - 1, so level 2 prints the value, its children
        // and its grandchildren, each one indent deeper.
        if (childrenLevel > 0 && pres.myHasChildren) {
            withIndent {
                frameworkLogger.info("Dumping children...")
                for (child in dumpChildrenItems(value)) {
                    dumpValueItem(child, childrenLevel - 1)
                }
                frameworkLogger.info("Children dumped")
            }
        }
    }

    /**
     * Collects the value's children through XDebuggerTestHelper, handing it a waiter callback
     * tagged "dumpValue".
     */
    fun dumpChildrenItems(value: XValue): List<XValueContainer> =
            XDebuggerTestHelper.collectChildrenItems(value) { s, d ->
                waiter(
                        s,
                        d,
                        "dumpValue"
                )
            }

    @Suppress("MemberVisibilityCanBePrivate")
    fun dumpValueGroup(group: XValueGroup, childrenLevel: Int = 0) {
        frameworkLogger.info("Dumping of group " + group.name + " started...")

        // The group line goes out through printlnIndented without passing through the dump
        // profile.
        printlnIndented(group.getPresentation())

        frameworkLogger.info("Group ${group.name} dumped")

        // Unlike dumpValue, no has-children check is made; a positive level always asks the group
        // for its children.
        if (childrenLevel > 0) {
            withIndent {
                frameworkLogger.info("Dumping group children...")
                XDebuggerTestHelper.collectChildrenItems(group) { s, d ->
                    waiter(
                            s,
                            d,
                            "dumpValueGroup"
                    )
                }.forEach {
                    dumpValueItem(it, childrenLevel - 1)
                }
                frameworkLogger.info("Children dumped")
            }
        }
    }

    @Suppress("MemberVisibilityCanBePrivate")
    fun dumpValueItem(valueItem: XValueContainer, childrenLevel: Int = 0) {
        // Containers that are neither XValue nor XValueGroup print nothing.
        when (valueItem) {
            is XValue -> dumpValue(valueItem, childrenLevel)
            is XValueGroup -> dumpValueGroup(valueItem, childrenLevel)
        }
    }

    fun dumpLocals(childrenLevel: Int = 0, excludeLocals: List<String> = emptyList()) {
        dumpLocals(
                frame = assertNotNull(session.currentStackFrame, "currentStackFrame is null"),
                childrenLevel,
                excludeLocals
        )
    }

    fun dumpLocals(frame: XStackFrame, childrenLevel: Int = 0, excludeLocals: List<String> = emptyList()) {

        //Wait to be sure that exception frame is calculated
        pumpMessages(Duration.ofSeconds(15)) { exceptionFrameIsCalculated() }

        frameworkLogger.info("Dumping of stack locals started...")
        frame
                .getLocals()
                .forEach {
                    // Only XNamedValue entries can match an excluded name; a match prints a
                    // placeholder instead of the value and its children.
                    if (it is XNamedValue && excludeLocals.contains(it.name))
                        printlnIndented("${it.name} = <excluded>") // todo: mute also value regex
                    else
                        dumpValueItem(it, childrenLevel)
                }
        frameworkLogger.info("Stack locals dumped")
    }

    fun getLocals(): List<XValueContainer> =
            getLocals(stackFrame = assertNotNull(session.currentStackFrame, "currentStackFrame is null"))

    fun getLocals(stackFrame: XStackFrame): List<XValueContainer> {
        assertNotNull(stackFrame, "currentStackFrame is null")
        return stackFrame
                .getLocals()
    }

    /**
     * True when there is no dotnet suspend context or its flag is not false, so only an explicit
     * false keeps the waits pumping.
     */
    fun exceptionFrameIsCalculated() =
            session.getDotnetSuspendContext()?.testOnly_exceptionFrameCalculated != false

    class DebugDumpFilesProfile {
        // It is a map of short name to path of type /path/to/solution.
        var customPathsToMask: Map<String, String> = mutableMapOf()


        /**
         * Keys are the replacement text and values the patterns; by default GUIDs and addresses
         * are masked.
         */
        var customRegexToMask: Map<String, Regex> = mutableMapOf(
                "GUID" to guidRegex,
                "<address>" to addressRegex
        )


        fun String.maskPathsAccordingProfile(): String {
            var stringToReturn: String= this
            customPathsToMask.forEach {
                // Each entry passes the path (value) and its short name (key), applied in turn to
                // the running result.
                stringToReturn = maskCustomPath(stringToReturn, it.value, it.key)
            }
            return stringToReturn
        }

        fun String.maskRegexAccordingProfile(): String {
            var stringToReturn: String= this
            customRegexToMask.forEach {
                stringToReturn = maskCustomRegex(stringToReturn, it.value, it.key)
            }
            return stringToReturn
        }

        fun maskAllAccordingProfile(stringToMask: String, project: Project?): String {
            // Order is custom paths, then custom regexes, then the solution path of the given
            // project.
            return stringToMask.maskPathsAccordingProfile().maskRegexAccordingProfile().maskSolutionPath(project)
        }

    }

    //region Mark objects
    fun markObject(local: String, markedObjectName: String) {
        // Only XValue locals are searched; first throws NoSuchElementException when no local has
        // that name.
        val localValue = getLocals()
                .filterIsInstance<XValue>()
                .first { it.getPresentation().myName == local }

        // Needs the session to be an XDebugSessionImpl with value markers; otherwise the cast or
        // the !! throws.
        val valueMarkers = (session as XDebugSessionImpl).valueMarkers()!!



        val promise = valueMarkers.markValue(localValue, ValueMarkup(markedObjectName, Color.BLACK, null))
        // Pumps messages with no timeout until the promise settles, so the mark is in place before
        // the next step.
        pumpMessages { promise.isPending.not() }


    }
    //endregion

    companion object {
        val waitForStopTimeout: Duration = Duration.ofMinutes(3)
        val waitForBackgroundTimeout: Duration = Duration.ofMillis(10000)

        /**
         * Values whose object proxy name is listed here keep only their first line of text in
         * getPresentationWithText.
         */
        val variablesWithTruncatedOutputList = listOf(
                "\$exception"
        )

        /**
         * Every access shown synchronizes on this map itself.
         */
        private val debugContexts = mutableMapOf<XDebugSession, DebugTestExecutionContext>()


        //region Utility methods
        const val IndentSize = 4

        fun getDebugContext(session: XDebugSession) =
                synchronized(debugContexts) {
                    debugContexts[session]
                }
        //endregion
    }
}

internal val logger: Logger = logger<DebugTestExecutionContext>()

/**
 * Collects the frame's children as its locals, passing a waiter callback tagged "getLocals".
 */
fun XStackFrame.getLocals(): List<XValueContainer> = XDebuggerTestHelper.collectChildrenItems(this) { semaphore, timeout ->
  waiter(semaphore, timeout, "getLocals")
}

/**
 * singleOrNull yields null both when no local matches and when several do, so duplicate names also
 * fail with "Not found".
 */
fun XStackFrame.getNamedValue(name: String): DotNetNamedValue = getLocals().filterIsInstance<DotNetNamedValue>().singleOrNull { it.name == name } ?: fail("Not found local with name: $name")

fun XValue.getPresentationWithText(): PresentationWithText {
  // The !! fails when the helper returns no presentation.
  val presentation = XDebuggerTestHelper.computePresentation(this) { semaphore, timeout ->
    waiter(semaphore, timeout, "getPresentationWithText")
  }!!
  // trimEnd drops trailing whitespace, including trailing line breaks.
  var text = presentation.text().trimEnd().toString()

  if (this is IDotNetValue && DebugTestExecutionContext.variablesWithTruncatedOutputList.contains(objectProxy.name)) {
    // For example "System.Exception: boom\r\n   at Foo()" becomes "System.Exception: boom".
    text = text.split("\n").first().trimEnd('\r')
  }
  return PresentationWithText(presentation, text)
}

fun XValueGroup.getPresentation(): String {
  // A group with comment "3 items" and name "Static" prints "+[Static] = 3 items".
  return if (comment != null)
    "+[$name] = $comment"
  else
    "+[$name]"
}

fun XValue.getPresentation() = getPresentationWithText().presentation
fun XValue.getPresentationText() = getPresentationWithText().text

fun DebugTestExecutionContext.showLibraryFrames(show: Boolean) {
  // Sets the application-wide data view setting, not a per-session one, so the value stays for
  // later sessions until it is set again.
  XDebuggerSettingManagerImpl.getInstanceImpl().dataViewSettings.showLibraryStackFrames = show
}
