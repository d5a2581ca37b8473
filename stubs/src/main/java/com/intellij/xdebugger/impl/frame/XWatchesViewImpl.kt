// Stand-in for the IDE platform's watches view (host code, not fetched): a tree whose root holds the session's
// watch expressions.
package com.intellij.xdebugger.impl.frame

import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.XExpression
import com.intellij.xdebugger.impl.ui.tree.nodes.WatchesRootNode

interface XWatchesView {
  fun addWatchExpression(expression: XExpression, index: Int, navigateToWatchNode: Boolean)
}

class XDebuggerTreeModel(val root: Any)

class XDebuggerTree(val treeModel: XDebuggerTreeModel)

class XWatchesViewImpl(session: XDebugSession) : XWatchesView {
  private val root = WatchesRootNode(session)
  val tree = XDebuggerTree(XDebuggerTreeModel(root))

  override fun addWatchExpression(expression: XExpression, index: Int, navigateToWatchNode: Boolean) = root.addWatchExpression(expression)
}
