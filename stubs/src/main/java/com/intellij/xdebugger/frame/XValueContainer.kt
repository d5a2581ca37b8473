// Stand-in for the IDE platform's debugger value tree (host code, not fetched): a container computes its
// children into a node (in one or more batches, the last one marked); a value also computes its
// presentation (type, text, whether it has children) into a value node.
package com.intellij.xdebugger.frame

import javax.swing.Icon

open class XValueContainer {
  open fun computeChildren(node: XCompositeNode) = node.addChildren(XValueChildrenList(), true)
}

class XValueChildrenList {
  val names = ArrayList<String>()
  val values = ArrayList<XValue>()
  val groups = ArrayList<XValueGroup>()
  fun add(name: String, value: XValue) { names += name; values += value }
  fun addTopGroup(group: XValueGroup) { groups += group }
  fun size(): Int = values.size
}

interface XCompositeNode {
  fun addChildren(children: XValueChildrenList, last: Boolean)
  fun setErrorMessage(message: String)
}

interface XValueNode {
  fun setPresentation(icon: Icon?, type: String?, value: String, hasChildren: Boolean)
}

enum class XValuePlace { TREE, TOOLTIP }

/** A named group of values (such as "Static members"), with an optional comment. */
open class XValueGroup(val name: String) : XValueContainer() {
  open val comment: String? get() = null
}

/** A value with a name (a local, a field). */
open class XNamedValue(val name: String, valueText: String, type: String? = null, hasChildren: Boolean = false) : XValue(valueText, type, hasChildren)
