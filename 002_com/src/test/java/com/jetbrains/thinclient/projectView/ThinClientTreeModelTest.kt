package com.jetbrains.thinclient.projectView

import com.intellij.openapi.actionSystem.MapDataContext
import com.intellij.openapi.project.Project
import com.intellij.util.ui.tree.TreeUtil
import com.jetbrains.codeWithMe.model.AbstractRdProjectViewDndAction
import com.jetbrains.codeWithMe.model.DndItemsInsideSelf
import com.jetbrains.codeWithMe.model.ProjectViewNodeModel
import com.jetbrains.codeWithMe.model.ProjectViewPaneModel
import com.jetbrains.rd.ide.model.RdDndActionType
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.thinclient.projectView.nodes.ThinClientProjectViewNode
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class ThinClientTreeModelTest {
  @Test
  fun `the tree finds a node through its ancestors, cut and paste asks the host to move`() {
    val model = ProjectViewPaneModel("p", "Project", 0, null, "popup", true)
    listOf(ProjectViewNodeModel(1, null, "proj"), ProjectViewNodeModel(2, 1, "src"), ProjectViewNodeModel(3, 2, "A.kt"),
           ProjectViewNodeModel(4, 1, "docs")).forEach { model.nodes[it.id] = it }
    val sent = mutableListOf<AbstractRdProjectViewDndAction>()
    val lifetime = LifetimeDefinition()
    model.runDndAction.advise(lifetime) { sent += it }
    val binding = ThinClientProjectViewPaneBinding(Project("pv", null), model, lifetime)
    val tree = ThinClientProjectViewTree(binding.project, ThinClientTreeModel(binding))

    val path = TreeUtil.promiseMakeVisible(tree, ThinClientTreeVisitor(model, 3)).blockingGet(1000)!!
    assertEquals(listOf("proj", "src", "A.kt"), path.path.drop(1).map { it.toString() })

    fun select(id: Int) = MapDataContext(mapOf("selectedItems" to arrayOf<Any>(ThinClientProjectViewNode(binding.project, model, model.nodes[id]))))
    ThinClientCopyPasteProvider.performCut(select(3))
    ThinClientCopyPasteProvider.performPaste(select(4))
    val move = sent.single() as DndItemsInsideSelf
    assertEquals(listOf(3) to 4, move.uiItemIds to move.targetId)
    assertEquals(RdDndActionType.Move, move.actionType)
    lifetime.terminate()
  }
}
