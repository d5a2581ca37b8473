// Stand-in for the IDE platform's tree nodes (host code, not fetched): a node of a project's tree holds a value; a
// project view node may stand for a file.
package com.intellij.ide.util.treeView

import com.intellij.openapi.project.Project
import com.intellij.pom.Navigatable

abstract class AbstractTreeNode<T : Any>(val project: Project?, val value: T?) : Navigatable {
  override fun toString() = "${javaClass.simpleName}($value)"
}
