package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.ide.model.IconModel
import com.jetbrains.rd.ide.model.RdDndActionType
import com.jetbrains.rd.ide.model.RdDndOrderType
import com.jetbrains.rd.ide.model.RdDndTargetType
import com.jetbrains.rd.util.reactive.Signal
import com.jetbrains.rd.util.reactive.ViewableMap

/** A drag and drop in a client's project view that the host carries out. */
abstract class AbstractRdProjectViewDndAction(val actionType: RdDndActionType, val orderType: RdDndOrderType)

/** Items of the view dropped onto another of its items. */
class DndItemsInsideSelf(val uiItemIds: List<Int>, val targetId: Int, actionType: RdDndActionType, orderType: RdDndOrderType) :
  AbstractRdProjectViewDndAction(actionType, orderType)

/** Files of the client's machine (paths URL-encoded) dropped onto an item of the view. */
class DndFileFromClientFsToBackend(val filePathsUrlEncoded: List<String>, val targetId: Int, actionType: RdDndActionType,
                                   orderType: RdDndOrderType) : AbstractRdProjectViewDndAction(actionType, orderType)

/** Items of the view dropped outside the client's window: the host sends their files to the client. */
class DndFileFromBackendToClientFs(val ids: List<Int>, actionType: RdDndActionType, orderType: RdDndOrderType) :
  AbstractRdProjectViewDndAction(actionType, orderType)

/** A node of a project-view pane the host shows on a client (a root has no parent). */
class ProjectViewNodeModel(val id: Int, val parentId: Int?, val name: String, val filePath: String? = null,
                           val dndTargetType: RdDndTargetType = RdDndTargetType.Default)

/** The client asks the host to open the nodes, maybe in a split to the right. */
class ProjectViewNavigation(val ids: List<Int>, val requestFocus: Boolean, val rightSplit: Boolean)

/** A project-view pane the host shows on a client: its nodes by id, the client's navigations, drops and deletions. */
class ProjectViewPaneModel(val id: String, val name: String, val weight: Int, val icon: IconModel?, val popupActionGroup: String,
                           val dndEnabled: Boolean) {
  val nodes = ViewableMap<Int, ProjectViewNodeModel>()
  val navigate = Signal<ProjectViewNavigation>()
  val runDndAction = Signal<AbstractRdProjectViewDndAction>()
  val delete = Signal<List<Int>>()
}
