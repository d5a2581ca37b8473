package example

import com.intellij.openapi.actionSystem.MapDataContext
import com.intellij.openapi.project.Project
import com.intellij.util.ui.tree.TreeUtil
import com.jetbrains.codeWithMe.model.DndItemsInsideSelf
import com.jetbrains.codeWithMe.model.ProjectViewNodeModel
import com.jetbrains.codeWithMe.model.ProjectViewPaneModel
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.thinclient.projectView.ThinClientCopyPasteProvider
import com.jetbrains.thinclient.projectView.ThinClientProjectViewPaneBinding
import com.jetbrains.thinclient.projectView.ThinClientProjectViewTree
import com.jetbrains.thinclient.projectView.ThinClientTreeModel
import com.jetbrains.thinclient.projectView.ThinClientTreeVisitor
import com.jetbrains.thinclient.projectView.nodes.ThinClientProjectViewNode

object ProjectViewExample {
  /** A host's project-view pane on the thin client: the nodes [paths] (slash-separated) under a root; the tree finds
   *  the last one through its ancestors; the first two are cut and pasted into the project node (the host is asked to move
   *  them); the pane itself is traced. */
  fun tree(paths: List<String>) {
    val model = ProjectViewPaneModel("ProjectPane", "Project", 0, null, "ProjectViewPopupMenu", true)
    val ids = LinkedHashMap<String, Int>().apply { put("", 0) }
    model.nodes[0] = ProjectViewNodeModel(0, null, "project")
    for (path in paths) path.split('/').forEachIndexed { i, name ->
      val key = path.split('/').take(i + 1).joinToString("/")
      if (key !in ids) ids[key] = ids.size.also { model.nodes[it] = ProjectViewNodeModel(it, ids[key.substringBeforeLast('/', "")], name) }
    }
    model.runDndAction.advise(LifetimeDefinition()) { action ->
      val drop = action as DndItemsInsideSelf
      println("host asked: ${action.actionType} ${drop.uiItemIds.map { model.nodes[it]?.name }} into ${model.nodes[drop.targetId]?.name}")
    }
    val lifetime = LifetimeDefinition()
    val binding = ThinClientProjectViewPaneBinding(Project("pv", null), model, lifetime)
    val treeModel = ThinClientTreeModel(binding)
    val tree = ThinClientProjectViewTree(binding.project, treeModel)
    val found = TreeUtil.promiseMakeVisible(tree, ThinClientTreeVisitor(model, ids.getValue(paths.last()))).blockingGet(1000)
    println("found: ${found?.path?.drop(1)?.joinToString(" > ")}, expanded: ${tree.isExpanded(found?.parentPath)}")
    fun selection(vararg keys: String) =
      MapDataContext(mapOf("selectedItems" to keys.map { ThinClientProjectViewNode(binding.project, model, model.nodes[ids.getValue(it)]) }.toTypedArray()))
    ThinClientCopyPasteProvider.performCut(selection(*paths.take(2).toTypedArray()))
    println("cut marks ${ThinClientCopyPasteProvider.cutMarker.map { model.nodes[it]?.name }}")
    ThinClientCopyPasteProvider.performPaste(selection(""))
    println("cut marks after paste ${ThinClientCopyPasteProvider.cutMarker}")
    println("project-view pane: ${ConnStackExample.traced("com.jetbrains.thinclient.projectView.ThinClientProjectViewPane")}")
    lifetime.terminate()
  }
}
