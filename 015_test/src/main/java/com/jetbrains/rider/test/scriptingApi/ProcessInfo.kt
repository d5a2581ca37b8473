package com.jetbrains.rider.test.scriptingApi

/**
 * Every field is nullable, so callers must handle a missing id, parent id or command line.
 */
data class ProcessInfo(val ProcessId: Long?, val ParentProcessId: Long?, val CommandLine: String?)
