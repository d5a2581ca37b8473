// Stand-in for the product frontend's solution explorer node (host code, not fetched): a node of the
// project's tree and the project model entity it shows (null for a plain folder or file).
package com.jetbrains.rider.projectView.views.solutionExplorer.nodes

import com.intellij.openapi.project.Project
import com.jetbrains.rider.projectView.workspace.ProjectModelEntity

class SolutionExplorerModelNode(val project: Project, val entity: ProjectModelEntity?)
