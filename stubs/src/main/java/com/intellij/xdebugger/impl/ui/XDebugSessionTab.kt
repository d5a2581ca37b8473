// Stand-in for the IDE platform's debug session tab (host code, not fetched): the session's views, the watches.
package com.intellij.xdebugger.impl.ui

import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.impl.frame.XWatchesView
import com.intellij.xdebugger.impl.frame.XWatchesViewImpl

class XDebugSessionTab(session: XDebugSession) {
  val watchesView: XWatchesView? = XWatchesViewImpl(session)
}
