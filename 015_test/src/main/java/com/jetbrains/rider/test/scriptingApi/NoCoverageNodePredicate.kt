/*
 * Passes for a JTree only when getCoverageTreeNodeByName finds no node with the given name,
 * returning null.
 */
package com.jetbrains.rider.test.scriptingApi

import javax.swing.JTree

class NoCoverageNodePredicate(val nodeName: String): CoverageTreePredicate("Node [$nodeName] not exist") {
    override fun test(tree: JTree): Boolean {
        return getCoverageTreeNodeByName(tree, nodeName) == null
    }
}
