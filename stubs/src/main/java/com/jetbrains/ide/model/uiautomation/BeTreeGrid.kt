// Stand-in for the protocol's tree grid control (host code, not fetched): a tree of nodes under a root that
// is not shown; the backend fills it.
package com.jetbrains.ide.model.uiautomation

import java.util.concurrent.CopyOnWriteArrayList

class BeTreeGridNode {
  val children = CopyOnWriteArrayList<BeTreeGridNode>()
}

class BeTreeGrid(id: String?) : BeControl("treeGrid", id = id) {
  val fakeRoot = BeTreeGridNode()
}
