// Stand-in for the product frontend's frame proxy helpers (host code, not fetched).
package com.jetbrains.rider.debugger.util

import com.jetbrains.rider.model.debuggerWorker.FrameProxy

fun FrameProxy.getModuleNameOrEmpty(): String = moduleName ?: ""

/** External (library) frames are collapsible. */
val FrameProxy.isCollapsible: Boolean get() = isExternal
