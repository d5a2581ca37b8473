// Stand-in for the IDE platform's execution stack (host code, not fetched): the frames of one thread.
package com.intellij.xdebugger.frame

open class XExecutionStack(val displayName: String)
