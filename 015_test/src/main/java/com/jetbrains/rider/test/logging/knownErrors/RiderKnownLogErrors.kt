/*
 * Registers recognizers for known error messages in test logs. The object passes KnownLogErrors
 * string keys, each paired with a reference to one of the private predicates below. Each predicate
 * takes the error text and returns true when it recognizes the message, mostly by plain substring
 * search and in a few cases by regular expression. The predicates share no state and can be called
 * in any order; only highlighterWrongText also depends on the patch engine setting.
 */
package com.jetbrains.rider.test.logging.knownErrors

import com.jetbrains.rdclient.patches.isPatchEngineEnabled
import java.util.regex.Pattern

/**
 * Each entry pairs a distinct key with a (String) -> Boolean function reference, and every
 * predicate in this file appears exactly once.
 */
object RiderKnownLogErrors : KnownLogErrors(
    "RIDER-81664" to ::highlighterWrongText,
    "RIDER-83497" to ::fwExtensionNotCreated,
    "RIDER-101014" to ::edtCallDuration,
    "RIDER-103583" to ::uncommittedPsi,
    "RIDER-106741" to ::cidrPluginPathMapper,
    "RIDER-116304" to ::offsetInvalid,
    "RIDER-118567" to ::propertyNotChanged,
    "RIDER-119155" to ::stackTraceCollector,
    "RIDER-120868" to ::patchEngineSession,
    "DCVR-12088" to ::dotCoverTooltip,
    "RSCPP-35684" to ::preprocessorSymbols,
    "RIDER-126221" to ::containerDisposed,
    "RIDER-117711" to ::verseAttributes,
    "RIDER-122801" to ::deferredHelperCache,
    "RIDER-123948" to ::fileIsValid,
    "RIDER-121985" to ::databaseClosed,
    "RIDER-124852" to ::backendItem,
    "IJPL-195166" to ::wslIjentAvailability,
    "RIDER-130233" to ::writeActionReadLock,
    "RIDER-125532" to ::dockerRuntime,
)

private fun highlighterWrongText(text: String): Boolean {
    // The error is only known while the patch engine is enabled
    if (!isPatchEngineEnabled()) return false
    /**
     * DOTALL lets .* run across line breaks, and matches() requires the whole text to fit, so the
     * text must start with "Highlighter {" and have at least one character inside the braces;
     * "Highlighter {x} is applied to the wrong text\n..." matches, but the same message after a
     * prefix does not.
     */
    val highlighterWrongTextPattern = Pattern.compile("Highlighter \\{(.+?)\\} is applied to the wrong text.*", Pattern.DOTALL)
    return highlighterWrongTextPattern.matcher(text).matches()
}

private fun fwExtensionNotCreated(text: String): Boolean {
    return text.contains("Cannot create extension (class=com.intellij.plugins.watcher.action.FwEditorNotificationProvider)")
}

private fun edtCallDuration(text: String): Boolean {
    // A regex match may start anywhere, so "250 ms to call on EDT" and "1250 ms to call on EDT"
    // both match, while "50 ms to call on EDT" does not.
    return text.contains("\\d{3} ms to call on EDT".toRegex())
}

private fun uncommittedPsi(text: String): Boolean {
    // Either of the two messages counts as this error.
    return text.contains("Trying to get PSI file for an uncommitted document") || text.contains("All documents should be comitted, but some are dirty")
}

private fun cidrPluginPathMapper(text: String): Boolean {
    return text.contains("Extension com.jetbrains.cidr.execution.debugger.CidrDebuggerPluginPathMapper does not implement interface com.jetbrains.cidr.CidrPluginPathMapper")
}

private fun offsetInvalid(text: String): Boolean {
    return text.contains("Offset startOffset is invalid")
}

private fun propertyNotChanged(text: String): Boolean {
    return text.contains("Property hasn't been changed to synchronously awaited value: 'UP_TO_DATE' or 'HIDDEN'")
}

private fun stackTraceCollector(text: String): Boolean {
    return text.contains("Stack trace collector error")
}

private fun patchEngineSession(text: String): Boolean {
    return text.contains("Can't find session for PatchEngineTextControlModel")
}

private fun dotCoverTooltip(text: String): Boolean {
    return text.contains("Markup model extension DOT_COVER_TOOLTIP_PROVIDER_KEY wasn't found")
}

private fun preprocessorSymbols(text: String): Boolean {
    // Without DOT_MATCHES_ALL the .* stops at line breaks, so both directives must appear on the
    // same line as the sorting message.
    return text.contains("preprocessor symbols must be sorted by offset #define thread_local.*#pragma pack".toRegex())
}

private fun containerDisposed(text: String): Boolean {
    // Only 6 to 12 decimal digits are accepted after '@', so "ProjectImpl@123456789 services"
    // matches, but a hash containing hex letters does not.
    return text.contains("ContainerDisposedException: Container 'ProjectImpl@[0-9]{6,12} services' was disposed".toRegex())
}

private fun verseAttributes(text: String): Boolean {
    return text.contains("Failed to parse attribute values. Method: VerseSpecifier")
}

private fun deferredHelperCache(text: String): Boolean {
    // This is a plain substring search, so the parentheses and dots are matched literally, unlike
    // in the regex-based checks.
    return text.contains("(!myDeferredHelperCache.FilesToProcess.Contains(psiSourceFile), invalid)")
}

private fun fileIsValid(text: String): Boolean {
    return text.contains("One or more errors occurred. (file.IsValid())")
}

private fun databaseClosed(text: String): Boolean {
    return text.contains("One or more errors occurred. (Database is already closed)")
}

private fun backendItem(text: String): Boolean {
    return text.contains("Expected backend item. Found frontend instead.")
}

private fun wslIjentAvailability(text: String): Boolean {
    return text.contains("java.lang.ClassNotFoundException: com.intellij.platform.ijent.impl.wsl.ProductionWslIjentAvailabilityService")
}

private fun writeActionReadLock(text: String): Boolean {
    // Any one of the three lock-related messages counts as this error.
    return text.contains("Cannot execute `runWriteActionWithCheckInWriteIntent` from read action")
            || text.contains("java.lang.Throwable: Do not perform a synchronous refresh under read lock")
            || text.contains("RuntimeExceptionWithAttachments: Access is allowed from write thread only")
}

private fun dockerRuntime(text: String): Boolean {
    // com.intellij.util.IncorrectOperationException: Sorry but parent: Application is already disposed!
    // com.intellij.docker.runtime.DockerApplicationRuntime@59e259ae was not first disposed! Disposables.size=3
    if ("IncorrectOperationException:.*Sorry but parent.*DockerApplicationRuntime".toRegex().containsMatchIn(text)) return true

    // java.lang.IllegalStateException: com.intellij.docker.runtime.DockerDeferredRuntime@2af42f90 is already disposed
    if ("IllegalStateException:.*DockerDeferredRuntime.*is already disposed".toRegex().containsMatchIn(text)) return true

    // java.lang.Throwable: Disposable com.intellij.docker.runtime.DockerApplicationRuntime must be disposed under
    // the same lock as created
    if ("""java.lang.Throwable:.*DockerApplicationRuntime.*must be disposed under the same lock as created""".toRegex().containsMatchIn(text)) return true

    // None of the Docker disposal patterns matched.
    return false
}
