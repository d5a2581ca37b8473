// Stand-in for the product frontend's mixed-mode attach marker (host code, not fetched): an attach debugger that
// can debug managed and native code together says whether it does.
package com.jetbrains.rider.debugger.attach

interface AttachDebuggerSupportsMixedMode {
  fun runsInMixedMode(): Boolean
}
