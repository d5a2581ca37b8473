// Stand-in for the IDE platform's process list entry (host code, not fetched).
package com.intellij.execution.process

class ProcessInfo(val pid: Int, val executableDisplayName: String)
